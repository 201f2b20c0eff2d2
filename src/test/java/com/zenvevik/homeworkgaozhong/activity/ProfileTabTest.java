/*
 * Robolectric tests of the profile tab, AboutFragment, and the screens its rows open. profilePage
 * starts MainActivity, switches to the tab and waits until the fragment's refresh thread has
 * finished, so assertions see the refreshed page. The qq.openid property selects the account a QQ
 * login returns, and loggedIn and serverData prepare the stored login and the server data. The
 * remaining helpers read label texts, stored login data and the VIP badge.
 */
package com.zenvevik.homeworkgaozhong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest extends TestSupport {

    /** The profile page, once the app is started, the 我的 item tapped and the refresh done. */
    static AboutFragment profilePage() {
        MainActivity main = startMain();
        main.findViewById(R.id.menu_id_main_bottom_navi_wode).performClick();
        AboutFragment page = fragment(main.getSupportFragmentManager().getFragments(), AboutFragment.class);
        // Either no thread or a finished one counts as done. waitFor keeps idling the main looper
        // so the result the thread posts gets drawn.
        waitFor(() -> {
            Thread refresh = ReflectionHelpers.getField(page, "mCmdExecThread");
            return refresh == null || !refresh.isAlive();
        });
        return page;
    }

    static String text(AboutFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static SharedPreferences loginInfo() {
        return app().getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, Context.MODE_PRIVATE);
    }

    private static int vipIcon(AboutFragment page) {
        ImageView icon = page.getView().findViewById(R.id.iv_avatar_vip);
        // 0 stands for a hidden badge; otherwise the result is the drawable's resource id,
        // compared against avatar_vip, avatar_svip or avatar_vip_grey.
        return icon.getVisibility() != View.VISIBLE ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Taps the view, then the login dialog's QQ button. */
    static void loginThrough(View view) {
        view.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button is the QQ choice, and idle runs whatever that tap posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void loggedOutPageShowsDefaultsAndPrices() {
        // With nothing stored, the page shows the default avatar, the logged-out name, no badge,
        // and prices of 9.99 and 29.99.
        AboutFragment page = profilePage();
        ImageView avatar = page.getView().findViewById(R.id.iv_about_fragment_avatar);
        assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("未登录", text(page, R.id.tv_about_fragment_nick_name));
        assertEquals(0, vipIcon(page));
        assertEquals("￥9.99", text(page, R.id.tv_about_fragment_vip_price));
        assertEquals("￥29.99", text(page, R.id.tv_about_fragment_svip_price));
    }

    @Test
    public void qqLoginStoresTheSessionAndRedrawsThePage() {
        // Set before the page starts, so the QQ login that follows returns the VIP account.
        System.setProperty("qq.openid", "qq-vip");
        AboutFragment page = profilePage();
        loginThrough(page.getView().findViewById(R.id.iv_about_fragment_avatar));
        // The login finishes off the main thread, so the test waits for the new name before
        // checking storage.
        waitFor(() -> text(page, R.id.tv_about_fragment_nick_name).equals("小红"));
        assertFalse(loginInfo().getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, "").isEmpty());
        assertEquals("小红", loginInfo().getString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, null));
        assertTrue(loginInfo().getString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, "").endsWith("default_avatar"));
        // The stored VIP level 1 shows the avatar_vip badge.
        assertEquals(1, loginInfo().getInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, -1));
        assertEquals(R.drawable.avatar_vip, vipIcon(page));
    }

    @Test
    public void unknownOrCancelledQqLoginStaysLoggedOut() {
        AboutFragment page = profilePage();
        // qq.openid is cleared after each test, so this first login runs without it and must end
        // with no toast.
        loginThrough(page.getView().findViewById(R.id.tv_about_fragment_nick_name));
        assertEquals(0, ShadowToast.shownToastCount());

        // An openid the server does not know leads to the failure toast, and no session is stored.
        System.setProperty("qq.openid", "qq-nobody");
        loginThrough(page.getView().findViewById(R.id.layout_fragment_about_user_info));
        waitFor(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未登录", text(page, R.id.tv_about_fragment_nick_name));
        assertNull(loginInfo().getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, null));
    }

    @Test
    public void loggedInPageRefreshesUserAndPricesFromServer() {
        // The login is stored at level 0 with an old name. The refresh replaces both with the
        // server's values, and level 2 shows the SVIP badge; the prices are updated as well.
        loggedIn("session-svip", "旧名字", 0);
        AboutFragment page = profilePage();
        assertEquals("小刚", text(page, R.id.tv_about_fragment_nick_name));
        assertEquals(R.drawable.avatar_svip, vipIcon(page));
        assertEquals(2, loginInfo().getInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, -1));
        assertEquals("￥12.00", text(page, R.id.tv_about_fragment_vip_price));
        assertEquals("￥36.00", text(page, R.id.tv_about_fragment_svip_price));
    }

    @Test
    public void failedRefreshOrZeroPriceKeepsCachedValues() throws Exception {
        loggedIn("session-student", "旧名字", 0);
        // Prices are stored in hundredths: 1500 is shown as ￥15.00, and 4000 as ￥40.00.
        loginInfo().edit().putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_PRICE, 1500).commit();
        // With the server down the refresh fails, so the cached name and level remain, and level 0
        // shows the grey badge.
        serverDown();
        AboutFragment page = profilePage();
        assertEquals("旧名字", text(page, R.id.tv_about_fragment_nick_name));
        assertEquals(R.drawable.avatar_vip_grey, vipIcon(page));
        assertEquals("￥15.00", text(page, R.id.tv_about_fragment_vip_price));

        // A zero vip price from the server leaves the cached 1500 in place. The non-zero svip
        // price and the new name are taken.
        serverData("{\"users\":{\"qq\":{\"avatar\":\"a\",\"nickName\":\"新名字\",\"vipLevel\":0}},"
                + "\"sessions\":{\"session-student\":\"qq\"},\"prices\":{\"vip\":0,\"svip\":4000}}");
        // A second profilePage builds a new MainActivity, so a new refresh runs against this data.
        AboutFragment refreshed = profilePage();
        assertEquals("新名字", text(refreshed, R.id.tv_about_fragment_nick_name));
        assertEquals("￥15.00", text(refreshed, R.id.tv_about_fragment_vip_price));
        assertEquals("￥40.00", text(refreshed, R.id.tv_about_fragment_svip_price));
    }

    @Test
    public void avatarOpensUserDetailWhichAsksTheServer() {
        loggedIn("session-svip", "小刚", 2);
        // Tapping the avatar while logged in opens the detail screen with the stored session id.
        profilePage().getView().findViewById(R.id.iv_about_fragment_avatar).performClick();
        Intent intent = nextStarted();
        assertEquals("session-svip", intent.getStringExtra("SESSION_ID"));
        UserInfoDetailActivity detail = start(UserInfoDetailActivity.class, intent);
        // The detail screen loads asynchronously. An unknown session id ends on the error page
        // with its retry text.
        waitFor(() -> screen(detail).contains("小刚"));
        assertTrue(screen(detail).contains("SVIP会员"));

        UserInfoDetailActivity unknown = start(UserInfoDetailActivity.class, new Intent().putExtra("SESSION_ID", "nope"));
        waitFor(() -> screen(unknown).contains("加载失败，点击重试"));
    }

    @Test
    public void offlineVideosRowOpensItsScreenAndBackClosesIt() {
        // The offline videos row opens a screen showing its title and the empty message, and the
        // toolbar home item finishes it.
        profilePage().getView().findViewById(R.id.layout_about_fragment_offline_videos).performClick();
        OfflineVideosActivity offline = start(OfflineVideosActivity.class, nextStarted());
        assertTrue(screen(offline).contains("离线视频"));
        assertTrue(screen(offline).contains("还没有离线视频"));
        shadowOf(offline).clickMenuItem(android.R.id.home);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void aboutRowShowsNameAndVersionAndBackClosesIt() {
        // The about row follows the same pattern: its screen shows the app name and version, and
        // home closes it.
        profilePage().getView().findViewById(R.id.layout_about_fragment_about).performClick();
        AboutActivity about = start(AboutActivity.class, nextStarted());
        assertTrue(screen(about).contains("高中作业答案"));
        assertTrue(screen(about).contains("版本 1.0"));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void checkUpdateRowStartsAManualUpgradeCheck() {
        List<Boolean> manualChecks = new ArrayList<>();
        // Beta.upgradeStateListener is static. This listener records the isManual flag of each
        // upgrade start, and the finally block removes it so later tests do not see it.
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgrading(boolean isManual) {
                manualChecks.add(isManual);
            }

            @Override
            public void onUpgradeFailed(boolean isManual) {
            }

            @Override
            public void onUpgradeSuccess(boolean isManual) {
            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {
            }
        };
        try {
            profilePage().getView().findViewById(R.id.layout_about_fragment_check_update).performClick();
            // A check started from the row must report isManual as true.
            waitFor(() -> manualChecks.contains(true));
        } finally {
            Beta.upgradeStateListener = null;
        }
    }

    @Test
    public void shareRowSendsTheAppLink() {
        // Sharing sends plain text that ends with pkgname= followed by the app's package name.
        profilePage().getView().findViewById(R.id.layout_about_fragment_share_app).performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.zenvevik.homeworkgaozhong"));
    }
}
