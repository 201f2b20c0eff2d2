/*
 * Robolectric tests of MainActivity's bottom navigation and its startup permission flow. The first
 * two tests start through TestSupport.startMain, which grants the storage and phone-state
 * permissions beforehand. The third builds the activity directly, so the permissions are missing
 * and the request and the retry dialog can be observed.
 */
package com.zenvevik.homeworkgaozhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {
    /**
     * The two permissions MainActivity is expected to request, in the order it asks for them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    @Test
    public void startsOnAnswersPageAndBottomItemsSwitchPages() {
        MainActivity activity = TestSupport.startMain();
        BottomNavigationView navi = activity.findViewById(R.id.bottomNavigationView);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TextView title = activity.findViewById(R.id.tv_toolbar_title);
        View toolbar = activity.findViewById(R.id.layout_default_toolbar);

        // The app opens on the middle page, index 1, with the second menu item checked.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(navi.getMenu().getItem(1).isChecked());
        assertEquals("习题答案", title.getText().toString());

        int[] items = {R.id.menu_id_main_bottom_navi_xiti, R.id.menu_id_main_bottom_navi_wode,
                R.id.menu_id_main_bottom_navi_daan};
        String[] titles = {"学习宝", "我的", "习题答案"};
        // Each tap is checked against its page, title and toolbar state. The taps visit pages 0, 2
        // and 1 in that order, so every page is entered from a different one, and the toolbar is
        // hidden only on page 2.
        int[] pages = {0, 2, 1};
        for (int i = 0; i < items.length; i++) {
            navi.findViewById(items[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
            assertTrue(navi.getMenu().getItem(pages[i]).isChecked());
            assertEquals(titles[i], title.getText().toString());
            assertEquals(pages[i] == 2 ? View.GONE : View.VISIBLE, toolbar.getVisibility());
        }
    }

    @Test
    public void grantedPermissionsRegisterWithWeChat() {
        MainActivity activity = TestSupport.startMain();
        // With permissions granted nothing is requested and the WeChat API field is set. The
        // denied test shows that this field stays null until the permissions are in place.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(ReflectionHelpers.getField(activity, "mIWXApi"));
    }

    @Test
    public void deniedPermissionsShowAuthoriseDialogWhoseRetryAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        assertNull(ReflectionHelpers.getField(activity, "mIWXApi"));

        // Result codes 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, so one denial out of
        // two is enough to bring up the dialog.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("需要授权"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs any main-looper work left by the click before the new request is read.
        TestSupport.idle();
        ShadowActivity.PermissionsRequest retry = shadowOf(activity).getLastRequestedPermission();
        // assertNotSame proves that a second request was made, not that the first one was read
        // again.
        assertNotSame(request, retry);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(retry.requestedPermissions));
    }
}
