/*
 * Shows the fixed answer books of one course as a grid and opens a book's catalog on tap. getBooks
 * filters the static BOOKS table by course code into CourseAnswersInfo entries, with icons picked
 * by getCourseIcon. onCreateView reads the course from the arguments set by newInstance and hands
 * the result to BookListAdapter. SearchActivity reuses openBook, BookListAdapter and the full list
 * that getBooks returns for null.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.model.CourseAnswersInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer books of one course in a grid; a tap opens the book's catalog.
 */
public class ExerciseKeyBooksFragment extends Fragment {
    /*
     * 各科答案书: course type, book id, name
     */
    private static final String[][] BOOKS = {
            {AppConstants.COURSE_TYPE_SHUXUE, "201900001001", "数学 必修一"},
            {AppConstants.COURSE_TYPE_SHUXUE, "201900001002", "数学 必修二"},
            {AppConstants.COURSE_TYPE_HUAXUE, "201900002001", "化学 必修一"},
            {AppConstants.COURSE_TYPE_HUAXUE, "201900002002", "化学 必修二"},
            {AppConstants.COURSE_TYPE_WULI, "201900003001", "物理 必修一"},
            {AppConstants.COURSE_TYPE_WULI, "201900003002", "物理 必修二"},
            {AppConstants.COURSE_TYPE_SHENGWU, "201900004001", "生物 必修一"},
            {AppConstants.COURSE_TYPE_SHENGWU, "201900004002", "生物 必修二"},
            {AppConstants.COURSE_TYPE_YINGYU, "201900005001", "英语 必修一"},
            {AppConstants.COURSE_TYPE_YINGYU, "201900005002", "英语 必修二"},
            {AppConstants.COURSE_TYPE_YUWEN, "201900006001", "语文 必修一"},
            {AppConstants.COURSE_TYPE_YUWEN, "201900006002", "语文 必修二"},
    };

    /**
     * Stays empty when the fragment has no arguments, giving an empty grid; otherwise onCreateView
     * replaces it before the adapter and the click listener read it.
     */
    private List<CourseAnswersInfo> mBooks = new ArrayList<>();

    /**
     * The course code travels in the arguments bundle, which the system keeps when it recreates
     * the fragment, and onCreateView reads it from there.
     */
    public static ExerciseKeyBooksFragment newInstance(String courseType) {
        ExerciseKeyBooksFragment fragment = new ExerciseKeyBooksFragment();
        Bundle args = new Bundle();
        args.putString("COURSE_TYPE", courseType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The books of one course, or of every course when courseType is null.
     */
    public static List<CourseAnswersInfo> getBooks(String courseType) {
        // Keeps the order of BOOKS. Example: "WULI" gives the two WULI rows, null gives all
        // twelve, and an unknown code gives an empty list. Each call builds new objects.
        List<CourseAnswersInfo> books = new ArrayList<>();
        for (String[] book : BOOKS) {
            // equals is case-sensitive, so a course code must match the table exactly.
            if (courseType == null || courseType.equals(book[0])) {
                books.add(new CourseAnswersInfo(book[1], getCourseIcon(book[0]), book[2]));
            }
        }
        return books;
    }

    /**
     * Any code not listed, SHUXUE included, falls to the default shuxue icon.
     */
    private static int getCourseIcon(String courseType) {
        switch (courseType) {
            case AppConstants.COURSE_TYPE_HUAXUE:
                return R.drawable.ic_course_huaxue;
            case AppConstants.COURSE_TYPE_WULI:
                return R.drawable.ic_course_wuli;
            case AppConstants.COURSE_TYPE_SHENGWU:
                return R.drawable.ic_course_shengwu;
            case AppConstants.COURSE_TYPE_YINGYU:
                return R.drawable.ic_course_yingyu;
            case AppConstants.COURSE_TYPE_YUWEN:
                return R.drawable.ic_course_yuwen;
            default:
                return R.drawable.ic_course_shuxue;
        }
    }

    /**
     * Opens the catalog of an answer book.
     */
    public static void openBook(Context context, CourseAnswersInfo book) {
        Intent intent = new Intent(context, ContentsActivity.class);
        // The book type makes ContentsActivity use the exercise key title, and BOOK_ID becomes the
        // bookId of its getCatalog command.
        intent.putExtra("BOOK_TYPE", AppConstants.BOOK_TYPE_EXERCISE_KEY);
        intent.putExtra("BOOK_ID", book.mBookId);
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exercise_key_books, container, false);
        GridView gridView = rootView.findViewById(R.id.gv_exercise_key_books);

        if (getArguments() != null) {
            mBooks = getBooks(getArguments().getString("COURSE_TYPE"));
        }
        gridView.setAdapter(new BookListAdapter(inflater, mBooks));
        // The position indexes mBooks, the same list the adapter shows, so it matches the tapped
        // cell.
        gridView.setOnItemClickListener((parent, view, position, id) -> openBook(getContext(), mBooks.get(position)));

        return rootView;
    }

    /*
     * 答案书列表适配器, also used by the search results
     */
    static class BookListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<CourseAnswersInfo> mBookList;

        BookListAdapter(LayoutInflater inflater, List<CourseAnswersInfo> bookList) {
            mInflater = inflater;
            mBookList = bookList;
        }

        @Override
        public int getCount() {
            return mBookList.size();
        }

        @Override
        public Object getItem(int i) {
            return mBookList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the passed view when there is one; icon and name are set on every call so a
            // recycled cell shows the new book.
            if (view == null) {
                view = mInflater.inflate(R.layout.exercise_key_book_item, viewGroup, false);
            }
            ((ImageView) view.findViewById(R.id.iv_book_item_icon)).setImageResource(mBookList.get(i).mIconResId);
            ((TextView) view.findViewById(R.id.tv_book_item_name)).setText(mBookList.get(i).mName);
            return view;
        }
    }
}
