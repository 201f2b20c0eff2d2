/*
 * Drives the math page of the 学习宝 tab and the screens it leads to under Robolectric: the course
 * list, the player, the per-course video list and the book catalogs. The UI tests either start the
 * app through mathPage or start one activity with a built intent. They wait with waitFor until the
 * adapters fill, then read row texts. Intents that a click starts are taken with nextStarted and
 * started by hand, so each screen is checked against the extras the screen before it put in. The
 * error tests change the server answer between taps and expect the shown page to follow.
 */
package com.zenvevik.homeworkgaozhong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.request.Request;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.TestSupport;
import com.zenvevik.homeworkgaozhong.activity.xuexibao_courses.XueXiBao_ShuxueFragment;
import com.zenvevik.homeworkgaozhong.model.CatalogDataInfo;
import com.zenvevik.homeworkgaozhong.model.ContentInfo;
import com.zenvevik.homeworkgaozhong.model.VideoItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest extends TestSupport {
    /**
     * Has no videos key at all; BAD_VIDEOS has one math course with a name but no video list, and
     * the error test expects both to end on the load-failure page.
     */
    private static final String NO_VIDEOS = "{\"users\":{},\"prices\":{}}";
    private static final String BAD_VIDEOS = "{\"users\":{},\"prices\":{},\"videos\":{\"SHUXUE\":[{\"courseName\":\"x\"}]}}";

    /** The math page, once the app is started and the 学习宝 item tapped. */
    private XueXiBao_ShuxueFragment mathPage() {
        MainActivity main = startMain();
        main.findViewById(R.id.menu_id_main_bottom_navi_xiti).performClick();
        XueXiBaoFragment xuexibao = fragment(main.getSupportFragmentManager().getFragments(), XueXiBaoFragment.class);
        // The math page is a child of XueXiBaoFragment, so it is looked up in that fragment's
        // child manager, not the activity's.
        return fragment(xuexibao.getChildFragmentManager().getFragments(), XueXiBao_ShuxueFragment.class);
    }

    /**
     * Returns only once the adapter holds the three math courses; the list fills after the page
     * appears, so reading rows earlier would see an empty adapter.
     */
    private ListView loadedCourses(XueXiBao_ShuxueFragment page) {
        ListView courses = page.getView().findViewById(R.id.lv_shuxue_videos);
        waitFor(() -> courses.getAdapter().getCount() == 3);
        return courses;
    }

    /**
     * Builds a fresh row with no recycled view, so each call reads the adapter's data for that
     * position rather than a row on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void mathPageShowsEachCourseWithTwoVideosAndMoreOnlyPastTwo() {
        ListView courses = loadedCourses(mathPage());
        // Texts per row in order: course title, then 更多 only when the course has more than two
        // videos, then at most two video titles; course 0 shows 更多, courses 1 and 2 do not.
        assertEquals(Arrays.asList("函数与导数", "更多", "函数的概念", "函数的单调性"), texts(row(courses, 0)));
        assertEquals(Arrays.asList("三角函数", "任意角的三角函数", "正弦函数的图像"), texts(row(courses, 1)));
        assertEquals(Arrays.asList("数列", "等差数列"), texts(row(courses, 2)));
    }

    @Test
    public void mathPageErrorsShowTheirPagesAndATapAsksAgain() throws Exception {
        // With the server down, the first load must end on the network-failure page.
        serverDown();
        XueXiBao_ShuxueFragment page = mathPage();
        ViewGroup loadLayout = (ViewGroup) page.getView();
        waitFor(() -> texts(loadLayout).equals(Collections.singletonList("网络连接失败，点击重试")));

        // Each answer here reaches the server but gives no usable course, so both must end on the
        // load-failure page rather than the network one.
        String[] data = {NO_VIDEOS, BAD_VIDEOS};
        for (String json : data) {
            serverData(json);
            shown(loadLayout).performClick();
            // Right after the tap the page shown carries no text, so the retry leaves the failure
            // page before the answer arrives.
            assertTrue(texts(shown(loadLayout)).isEmpty());
            waitFor(() -> texts(loadLayout).equals(Collections.singletonList("加载失败，点击重试")));
        }

        // Clearing red.data lets the next retry load the normal data, so the same page goes from
        // failure back to the course list.
        System.clearProperty("red.data");
        shown(loadLayout).performClick();
        loadedCourses(page);
        assertTrue(texts(loadLayout).contains("函数与导数"));
    }

    @Test
    public void thumbnailOpensPlayerWhoseListPlaysAndHighlightsTheTappedVideo() {
        ListView courses = loadedCourses(mathPage());
        // The second thumbnail of course 0 gives VIDEO_INDEX 1, a zero-based index, and the player
        // then opens hanshu/2.mp4.
        row(courses, 0).findViewById(R.id.layout_video_list_thumb2).performClick();
        Intent intent = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("VIDEO_INDEX", -1));

        VideoPlayerActivity player = start(VideoPlayerActivity.class, intent);
        VideoView videoView = player.findViewById(R.id.vv_video_player);
        assertEquals("https://media.example.com/hanshu/2.mp4", shadowOf(videoView).getVideoURIString());
        TabLayout tabs = player.findViewById(R.id.tb_video_player);
        assertEquals("视频列表", tabs.getTabAt(0).getText().toString());
        assertEquals("课程简介", tabs.getTabAt(1).getText().toString());
        VideoPlayerCourseSummaryFragment summary = fragment(player.getSupportFragmentManager().getFragments(),
                VideoPlayerCourseSummaryFragment.class);
        assertEquals(Collections.singletonList("从函数的概念讲到导数的应用，共四讲。"), texts(summary.getView()));

        VideoPlayerVideoListFragment listPage = fragment(player.getSupportFragmentManager().getFragments(),
                VideoPlayerVideoListFragment.class);
        TextView count = listPage.getView().findViewById(R.id.tv_fragment_video_player_video_list_cnt);
        // 4集 matches the four videos of course 0, of which its row on the math page shows only
        // two.
        assertEquals("4集(已全部更新)", count.getText().toString());
        ListView videos = listPage.getView().findViewById(R.id.lv_video_player_video_list);
        assertEquals(Arrays.asList(0, 1, 0, 0), highlights(videos));

        // Tapping position 3 switches the same VideoView to the fourth video and moves the mark to
        // that row.
        videos.performItemClick(null, 3, 3);
        assertEquals("https://media.example.com/hanshu/4.mp4", shadowOf(videoView).getVideoURIString());
        assertEquals(Arrays.asList(0, 0, 0, 1), highlights(videos));
    }

    /**
     * One mark per row: 1 where the background is argb(0x3f, 0xcc, 0xcc, 0xcc), a grey at alpha 63
     * of 255, else 0; the cast throws ClassCastException if a row's background is not a
     * ColorDrawable.
     */
    private static List<Integer> highlights(ListView videos) {
        Integer[] marks = new Integer[videos.getAdapter().getCount()];
        for (int i = 0; i < marks.length; i++) {
            int color = ((ColorDrawable) row(videos, i).getBackground()).getColor();
            marks[i] = color == Color.argb(0x3f, 0xcc, 0xcc, 0xcc) ? 1 : 0;
        }
        return Arrays.asList(marks);
    }

    @Test
    public void moreOpensTheCourseVideoListWhoseTapPlaysThatVideo() {
        ListView courses = loadedCourses(mathPage());
        row(courses, 0).findViewById(R.id.layout_video_list_more_video).performClick();
        VideoListActivity videoList = start(VideoListActivity.class, nextStarted());
        assertEquals("函数与导数", ((TextView) videoList.findViewById(R.id.tv_toolbar_title)).getText().toString());
        ListView videos = videoList.findViewById(R.id.lv_video_list);
        assertEquals(4, videos.getAdapter().getCount());
        assertEquals(Collections.singletonList("导数的应用"), texts(row(videos, 3)));

        videos.performItemClick(null, 3, 3);
        Intent intent = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen passes on the whole list of four, the tapped index 3 and the course
        // description, so the player gets all it showed in the thumbnail test.
        assertEquals(3, intent.getIntExtra("VIDEO_INDEX", -1));
        assertEquals(4, intent.getParcelableArrayListExtra("VIDEO_LIST").size());
        assertEquals("从函数的概念讲到导数的应用，共四讲。", intent.getStringExtra("COURSE_DESC"));
    }

    @Test
    public void recycledVideoRowWithNoThumbnailCancelsTheEarlierLoad() {
        // The first item has a thumbnail URL, the second an empty one and a null title; binding
        // the second into the first's view copies how ListView reuses rows.
        ArrayList<VideoItemInfo> list = new ArrayList<>(Arrays.asList(
                new VideoItemInfo(0, "a", "u", "https://media.example.com/a.png"), new VideoItemInfo(0, null, "u", "")));
        ListView videos = start(VideoListActivity.class, new Intent().putParcelableArrayListExtra("VIDEO_LIST", list))
                .findViewById(R.id.lv_video_list);
        View view = row(videos, 0);
        // The thumbnail view's tag is read as the image load started for row 0; rebinding that
        // view to a row without a thumbnail must cancel it.
        Request load = (Request) view.findViewById(R.id.iv_video_list_thumb).getTag();
        videos.getAdapter().getView(1, view, videos);
        assertTrue(load.isCancelled());
    }

    @Test
    public void formulaAndExamPointBooksOpenTheirCatalogs() {
        XueXiBao_ShuxueFragment page = mathPage();
        page.getView().findViewById(R.id.layout_xuexibao_shuxue_kaodiandaquan).performClick();
        Intent kaodian = nextStarted();
        // Each book row puts its book type and ID in the intent; the formula intent is then
        // started to check the catalog it opens.
        assertEquals(AppConstants.BOOK_TYPE_KAODIAN, kaodian.getIntExtra("BOOK_TYPE", -1));
        assertEquals("201900000101", kaodian.getStringExtra("BOOK_ID"));
        page.getView().findViewById(R.id.layout_xuexibao_shuxue_gongshidaquan).performClick();
        Intent formula = nextStarted();
        assertEquals("201900000100", formula.getStringExtra("BOOK_ID"));

        ContentsActivity contents = start(ContentsActivity.class, formula);
        assertEquals("公式大全", ((TextView) contents.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("第一章", "第一节", "第二节", "VIP", "第二章", "VIP", "第一节", "VIP"),
                catalogTexts(contents));
    }

    /** Waits for the catalog, then reads it: every chapter, each followed by its sections. */
    static List<String> catalogTexts(ContentsActivity contents) {
        ExpandableListView list = contents.findViewById(R.id.elv_contents);
        // A group count of zero means the catalog has not loaded yet; reading then would return an
        // empty list.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        List<String> out = new ArrayList<>();
        // Views are built with no convertView, and every chapter's sections are read whether or
        // not the group is expanded.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            out.addAll(texts(list.getExpandableListAdapter().getGroupView(g, false, null, list)));
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                out.addAll(texts(list.getExpandableListAdapter().getChildView(g, c, false, null, list)));
            }
        }
        return out;
    }

    @Test
    public void catalogErrorsShowTheirPagesAndATapRetries() {
        serverDown();
        Intent intent = new Intent().putExtra("BOOK_TYPE", AppConstants.BOOK_TYPE_KAODIAN).putExtra("BOOK_ID", "201900000101");
        ContentsActivity contents = start(ContentsActivity.class, intent);
        assertEquals("考点大全", ((TextView) contents.findViewById(R.id.tv_toolbar_title)).getText().toString());
        waitFor(() -> screen(contents).contains("网络连接失败，点击重试"));

        System.clearProperty("red.data");
        // Book ID 1 with no BOOK_TYPE must give the load-failure page even though red.data was
        // cleared.
        ContentsActivity unknownBook = start(ContentsActivity.class, new Intent().putExtra("BOOK_ID", "1"));
        waitFor(() -> screen(unknownBook).contains("加载失败，点击重试"));

        // The catalog list sits two levels under the LoadLayout, so its grandparent is the layout
        // whose shown page is tapped to retry.
        ViewGroup loadLayout = (ViewGroup) contents.<View>findViewById(R.id.elv_contents).getParent().getParent();
        shown(loadLayout).performClick();
        // The retry on the first screen, now with red.data cleared, loads the whole catalog of
        // eight texts.
        assertEquals(8, catalogTexts(contents).size());
    }

    @Test
    public void catalogTreeFollowsParentIdsAndDropsOrphans() {
        // Node 9 names parent 8, which is neither the root 0 nor any node, so it is dropped; 211
        // hangs two levels under chapter 2 and keeps its own VIP flag.
        List<ContentInfo> tree = ContentsActivity.buildContentTree(Arrays.asList(
                new CatalogDataInfo("2", "0", "第二章", true),
                new CatalogDataInfo("21", "2", "第一节", false),
                new CatalogDataInfo("211", "21", "例题", true),
                new CatalogDataInfo("9", "8", "无主", false)), "0");
        assertEquals(1, tree.size());
        assertEquals("第一节", tree.get(0).mChild.get(0).mTitle);
        assertEquals("例题", tree.get(0).mChild.get(0).mChild.get(0).mTitle);
        assertTrue(tree.get(0).mChild.get(0).mChild.get(0).mNeedVip);
    }
}
