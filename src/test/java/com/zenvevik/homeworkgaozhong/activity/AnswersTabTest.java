/*
 * Robolectric tests of the answers page, ExerciseKeyFragment, inside a started MainActivity. They
 * cover its banner and course tabs, the book grid behind each tab, the catalog a book opens, and
 * the book search reached from its search bar. Helpers find the page, find the grid of a course's
 * child page by its COURSE_TYPE argument, and collect the texts an adapter renders for every row.
 */
package com.zenvevik.homeworkgaozhong.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.TestSupport;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswersTabTest extends TestSupport {

    private ExerciseKeyFragment answersPage() {
        return fragment(startMain().getSupportFragmentManager().getFragments(), ExerciseKeyFragment.class);
    }

    /**
     * Reads back, through Robolectric's shadow, which drawable resource an ImageView was given.
     */
    private static int resId(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bannerShowsThreeImagesAndCourseTabsHaveNamesAndIcons() {
        ExerciseKeyFragment page = answersPage();
        Banner banner = page.getView().findViewById(R.id.fragment_exercise_key_banner);
        // The banner height is 6/16 of the screen width, truncated to int; a 1080-pixel-wide
        // screen gives 405.
        assertEquals((int) (page.getResources().getDisplayMetrics().widthPixels * 6f / 16), banner.getLayoutParams().height);
        // The banner's first child is cast to the ViewPager that holds its three pages.
        ViewPager bannerPages = (ViewPager) banner.getChildAt(0);
        assertEquals(3, bannerPages.getAdapter().getCount());
        HashSet<Integer> images = new HashSet<>();
        // Each page is set without animation and every attached child is read, so all three images
        // are gathered even though the pager keeps only some pages attached at a time. Repeats
        // fold into the set.
        for (int i = 0; i < 3; i++) {
            bannerPages.setCurrentItem(i, false);
            for (int c = 0; c < bannerPages.getChildCount(); c++) {
                ImageView image = (ImageView) bannerPages.getChildAt(c);
                assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
                images.add(resId(image));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.banner_test_1, R.drawable.banner_test_2,
                R.drawable.banner_test_3)), images);

        TabLayout tabs = page.getView().findViewById(R.id.tb_fragment_exercise_key_courses);
        String[] names = {"数学", "化学", "物理", "生物", "英语", "语文"};
        int[] icons = {R.drawable.ic_course_shuxue, R.drawable.ic_course_huaxue, R.drawable.ic_course_wuli,
                R.drawable.ic_course_shengwu, R.drawable.ic_course_yingyu, R.drawable.ic_course_yuwen};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            // Each tab's custom view must hold exactly its course name and the matching icon, in
            // tab order.
            View tab = tabs.getTabAt(i).getCustomView();
            assertEquals(Collections.singletonList(names[i]), texts(tab));
            assertEquals(icons[i], resId(tab.findViewById(R.id.iv_courses_tab_item_icon)));
        }

        // Detaching and reattaching rebuilds the page's view. The tab count must still be six
        // afterwards, neither doubled nor empty.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(names.length, ((TabLayout) page.getView().findViewById(R.id.tb_fragment_exercise_key_courses)).getTabCount());
    }

    private static GridView booksOf(ExerciseKeyFragment page, String courseType) {
        for (Fragment fragment : page.getChildFragmentManager().getFragments()) {
            // Child pages are told apart by their COURSE_TYPE argument.
            if (courseType.equals(fragment.getArguments().getString("COURSE_TYPE"))) {
                return fragment.getView().findViewById(R.id.gv_exercise_key_books);
            }
        }
        throw new AssertionError("no page for " + courseType);
    }

    private static List<String> items(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Rows are built with no recycled view, so each row is inflated fresh and its visible
        // texts are appended in row order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @Test
    public void eachCourseTabShowsItsBooksAndABookOpensItsCatalog() {
        ExerciseKeyFragment page = answersPage();
        TabLayout tabs = page.getView().findViewById(R.id.tb_fragment_exercise_key_courses);
        // Selecting a tab and then idling lets the pager create that course's child page before
        // its grid is looked up.
        tabs.getTabAt(1).select();
        idle();
        GridView chemistry = booksOf(page, AppConstants.COURSE_TYPE_HUAXUE);
        assertEquals(Arrays.asList("化学 必修一", "化学 必修二"), items(chemistry));
        assertEquals(R.drawable.ic_course_huaxue,
                resId(chemistry.getAdapter().getView(0, null, chemistry).findViewById(R.id.iv_book_item_icon)));

        tabs.getTabAt(5).select();
        idle();
        GridView chinese = booksOf(page, AppConstants.COURSE_TYPE_YUWEN);
        assertEquals(Arrays.asList("语文 必修一", "语文 必修二"), items(chinese));
        // Clicking position 1 opens the second book. Its intent carries the exercise-key book type
        // and that book's id.
        chinese.performItemClick(null, 1, 1);
        Intent intent = nextStarted();
        assertEquals(AppConstants.BOOK_TYPE_EXERCISE_KEY, intent.getIntExtra("BOOK_TYPE", -1));
        assertEquals("201900006002", intent.getStringExtra("BOOK_ID"));

        // The same intent drives ContentsActivity, which must carry the answers title and list its
        // catalog starting from the first chapter.
        ContentsActivity contents = start(ContentsActivity.class, intent);
        assertEquals("习题答案", ((TextView) contents.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("第一章", VideoTabTest.catalogTexts(contents).get(0));
    }

    @Test
    public void searchFindsBooksOfEveryCourseAndSaysWhenNothingIsFound() {
        answersPage().getView().findViewById(R.id.layout_search_bar).performClick();
        SearchActivity search = start(SearchActivity.class, nextStarted());
        EditText query = search.findViewById(R.id.et_search);
        View button = search.findViewById(R.id.btn_search);
        TextView prompt = search.findViewById(R.id.tv_search_prompt);
        ListView results = search.findViewById(R.id.lv_search_result);

        // An empty query shows only the prompt asking for a book name.
        button.performClick();
        assertEquals(Collections.singletonList("请输入要搜索的书名"), texts(prompt));

        // A query that matches one book per course lists them in course-tab order and hides the
        // prompt.
        query.setText("必修二");
        button.performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(Arrays.asList("数学 必修二", "化学 必修二", "物理 必修二", "生物 必修二", "英语 必修二", "语文 必修二"),
                items(results));

        // With no match, the prompt comes back with the not-found text and the result list is
        // empty.
        query.setText("高考");
        button.performClick();
        assertEquals(Collections.singletonList("没有找到相关的答案书"), texts(prompt));
        assertEquals(0, results.getAdapter().getCount());

        query.setText("物理");
        button.performClick();
        // The first result of a course-name query opens ContentsActivity for that book.
        results.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(ContentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppConstants.BOOK_TYPE_EXERCISE_KEY, intent.getIntExtra("BOOK_TYPE", -1));
        assertEquals("201900003001", intent.getStringExtra("BOOK_ID"));
    }
}
