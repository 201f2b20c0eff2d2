/*
 * Searches the fixed answer-book list by name and lists the matches, each opening its book's
 * catalog on tap. The search button and the keyboard's search action both run search. search
 * refills mResultList, the list the shared BookListAdapter reads, and shows a prompt when nothing
 * is listed.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.model.CourseAnswersInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the answer books of every course whose name contains the query.
 */
public class SearchActivity extends SwipeBackBaseActivity {
    private EditText mEtSearch;
    private TextView mTvSearchPrompt;
    private ListView mLvSearchResult;

    private List<CourseAnswersInfo> mResultList = new ArrayList<>();
    private ExerciseKeyBooksFragment.BookListAdapter mResultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mEtSearch = findViewById(R.id.et_search);
        Button btnSearch = findViewById(R.id.btn_search);
        mTvSearchPrompt = findViewById(R.id.tv_search_prompt);
        mLvSearchResult = findViewById(R.id.lv_search_result);

        initToolbar(getString(R.string.search_title));

        mResultAdapter = new ExerciseKeyBooksFragment.BookListAdapter(getLayoutInflater(), mResultList);
        mLvSearchResult.setAdapter(mResultAdapter);
        mLvSearchResult.setOnItemClickListener((parent, view, position, id) ->
                ExerciseKeyBooksFragment.openBook(this, mResultList.get(position)));

        btnSearch.setOnClickListener(v -> search());
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    private void search() {
        // Surrounding spaces are trimmed, so a query of only spaces counts as empty.
        String query = mEtSearch.getText().toString().trim();
        mResultList.clear();
        if (query.isEmpty()) {
            mTvSearchPrompt.setText(R.string.search_empty_query);
        } else {
            for (CourseAnswersInfo book : ExerciseKeyBooksFragment.getBooks(null)) {
                // A case-sensitive substring test on the book name; for example "必修一" matches one
                // book of each course, six in all.
                if (book.mName.contains(query)) {
                    mResultList.add(book);
                }
            }
            // Set even when there are matches, because the visibility check below hides the prompt
            // whenever the list is not empty.
            mTvSearchPrompt.setText(R.string.search_no_result);
        }
        mTvSearchPrompt.setVisibility(mResultList.isEmpty() ? View.VISIBLE : View.GONE);
        mResultAdapter.notifyDataSetChanged();
    }
}
