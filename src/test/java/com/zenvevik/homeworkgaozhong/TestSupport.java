/*
 * Static helpers shared by the Robolectric tests; subclasses call them unqualified. They set
 * system properties and stored login data before an activity starts, and start MainActivity with
 * its permissions granted or any activity from an intent. They also spin the main looper until
 * asynchronous work lands, and flatten visible text into lists for assertions.
 */
package com.zenvevik.homeworkgaozhong;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevik.homeworkgaozhong.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: starts the app, points the server stand-in at test data, waits for worker
 * threads and reads the screen. Settings are cleared after each test.
 */
public abstract class TestSupport {
    /**
     * System properties live for the whole JVM, so without this a server or QQ setting from one
     * test would carry into the next.
     */
    @After
    public void clearSettings() {
        System.clearProperty("red.data");
        System.clearProperty("qq.openid");
    }

    /** Makes the server stand-in answer from this data. */
    public static void serverData(String json) throws IOException {
        // Each call writes a new temp file, which deleteOnExit removes when the JVM ends. UTF-8
        // keeps the Chinese JSON text intact.
        File file = File.createTempFile("red-server", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("red.data", file.getPath());
    }

    /** Stores a login as MyApplication does after a QQ login. */
    public static void loggedIn(String sessionId, String nickName, int vipLevel) {
        // commit writes synchronously, so the login is in place before the activity under test
        // reads it.
        app().getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, sessionId)
                .putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, "android.resource://avatar")
                .putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, nickName)
                .putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, vipLevel)
                .commit();
    }

    /** Makes every server command answer null, as when the network is down. */
    public static void serverDown() {
        // Points red.data at a path that no helper here writes.
        System.setProperty("red.data", "target/no-such-server-data.json");
    }

    /** The state page or content that a LoadSir layout shows. */
    public static View shown(ViewGroup loadLayout) {
        // The first visible child is taken as the one on screen; if none is visible, the test
        // fails.
        for (int i = 0; i < loadLayout.getChildCount(); i++) {
            if (loadLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                return loadLayout.getChildAt(i);
            }
        }
        throw new AssertionError("nothing shown");
    }

    @SuppressWarnings("unchecked")
    public static <T> T fragment(List<Fragment> fragments, Class<T> cls) {
        for (Fragment fragment : fragments) {
            if (cls.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions() {
        // The two permissions MainActivity requests at startup; granting them means it neither
        // requests them nor shows its dialog.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    public static MainActivity startMain() {
        // The grant comes before the activity is built, so the permission check during setup
        // already sees it.
        grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds: worker threads post their results there. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms after the first check. Each pass runs posted main-looper
        // messages, then sleeps 5 ms so worker threads can post more. After success, one more idle
        // flushes whatever the last result posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every shown TextView below view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, such as a Button or EditText. Children are walked depth
        // first in child order, so a visible label "A" next to a gone group holding "B" gives
        // ["A"].
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * Pops the next activity intent the app started, so each call consumes one.
     */
    public static Intent nextStarted() {
        return Shadows.shadowOf(app()).getNextStartedActivity();
    }
}
