/*
 * Checks the notification FileDownloadService posts when it is created, and the six LoadSir state
 * pages: their texts, and which taps trigger a reload. The reload callback only records the view
 * it is given, so the size of reloads counts the reloads.
 */
package com.zenvevik.homeworkgaozhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenvevik.homeworkgaozhong.activity.MainActivity;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.CustomCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.EmptyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.PlaceholderCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.SysBusyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.service.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatePagesAndServiceTest extends TestSupport {
    @Test
    public void downloadServicePostsProgressNotificationAndRefusesBinding() {
        // create() alone is enough. The notification is expected under id 1000, on a channel named
        // after the package plus "_download", at 64 out of 100.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1000);
        assertNotNull(manager.getNotificationChannel(service.getPackageName() + "_download"));
        assertEquals(service.getPackageName() + "_download", notification.getChannelId());
        assertEquals("复仇者联盟4", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("缓存中...64%", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(64, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // The service cannot be bound: onBind throws.
        assertThrows(UnsupportedOperationException.class, () -> service.onBind(new Intent()));
    }

    @Test
    public void everyStatePageShowsAndTheirTapsBehave() {
        MainActivity activity = TestSupport.startMain();
        // A fresh FrameLayout as content gives the LoadSir layout a parent inside the activity, so
        // shown() and texts() see what a user would.
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        List<View> reloads = new ArrayList<>();
        // Registering a plain View wraps it in a load layout, and each reload appends the tapped
        // view to reloads.
        LoadService loadService = LoadSir.getDefault().register(new View(activity), reloads::add);
        content.addView(loadService.getLoadLayout());

        List<Class<? extends Callback>> pages = Arrays.asList(EmptyCallback.class, NetworkErrorCallback.class,
                SysBusyCallback.class, UnknownErrorCallback.class, PlaceholderCallback.class, CustomCallback.class);
        String[] texts = {"暂无内容", "网络连接失败，点击重试", "系统繁忙，点击重试", "加载失败，点击重试", "内容准备中", "点我有惊喜"};
        for (int i = 0; i < pages.size(); i++) {
            loadService.showCallback(pages.get(i));
            // texts skips hidden children, so each step sees only the page just shown, and that
            // page must hold exactly one text.
            assertEquals(Arrays.asList(texts[i]), TestSupport.texts(loadService.getLoadLayout()));
        }

        // CustomCallback handles its own taps: the page and its gift image each show a toast, and
        // neither asks for a reload.
        View custom = shown(loadService.getLoadLayout());
        custom.performClick();
        assertEquals("Hello buddy, how r u! :p", ShadowToast.getTextOfLatestToast());
        custom.findViewById(R.id.iv_gift).performClick();
        assertEquals("It's your gift! :p", ShadowToast.getTextOfLatestToast());
        assertTrue(reloads.isEmpty());

        // The placeholder page also ignores taps.
        loadService.showCallback(PlaceholderCallback.class);
        shown(loadService.getLoadLayout()).performClick();
        assertTrue(reloads.isEmpty());

        // The network error page passes the tap on as a reload, so exactly one is recorded.
        loadService.showCallback(NetworkErrorCallback.class);
        shown(loadService.getLoadLayout()).performClick();
        assertEquals(1, reloads.size());
    }
}
