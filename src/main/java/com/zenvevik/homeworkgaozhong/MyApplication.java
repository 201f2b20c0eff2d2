/*
 * Sets up the app-wide SDKs once in onCreate and carries a QQ login through to a saved Red
 * session. showLoginDlg shows a dialog on the activity that the lifecycle callbacks record as in
 * front, and its QQ button starts Tencent.login with mQQLoginListener. onComplete hands the openid
 * and access token to loginToRed on a new thread. loginToRed sends a qqLogin command through
 * RedApi, saves the returned profile in SharedPreferences, then posts back to the main thread to
 * show a failure toast or to call the listener stored by showLoginDlg.
 */
package com.zenvevik.homeworkgaozhong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.kingja.loadsir.core.LoadSir;
import com.tencent.bugly.Bugly;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.CustomCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.EmptyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.LoadingCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.PlaceholderCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.SysBusyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.util.ITencentLoginListener;
import com.zenvevik.redsdk.RedApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up LoadSir, Bugly and the QQ SDK, and turns a QQ login into a Red session.
 */
public class MyApplication extends Application {
    /**
     * Set once in onCreate; the dialog's QQ button uses it to start the login.
     */
    private Tencent mTencent;
    /**
     * Replaced on each showLoginDlg call that finds an activity, so only the latest caller is told
     * when the Red login completes.
     */
    private ITencentLoginListener mTencentLoginListener;
    /**
     * The activity most recently resumed, or null once it pauses; showLoginDlg does nothing while
     * this is null.
     */
    private Activity mTopActivity;
    /**
     * Bound to the main looper so loginToRed can move its result from the worker thread back to
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Takes the QQ login result, also from MainActivity.onActivityResult.
     */
    public IUiListener mQQLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The cast assumes the QQ SDK reports a JSONObject; optString gives an empty string
            // for a missing key instead of throwing.
            JSONObject json = (JSONObject) response;
            final String openId = json.optString("openid");
            final String accessToken = json.optString("access_token");
            // qqLogin blocks, so it runs off the main thread.
            new Thread(() -> loginToRed(openId, accessToken)).start();
        }

        // A QQ-side error only shows the failure toast; the stored login listener is not called.
        @Override
        public void onError(UiError uiError) {
            Toast.makeText(MyApplication.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
        }

        // Cancelling the QQ login does nothing, so neither a toast nor the listener fires.
        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers every page LoadSir can switch to; with LoadingCallback as the default, each
        // screen registered later starts on the loading page until it calls showSuccess or shows
        // another callback.
        LoadSir.beginBuilder()
                .addCallback(new LoadingCallback())
                .addCallback(new CustomCallback())
                .addCallback(new EmptyCallback())
                .addCallback(new NetworkErrorCallback())
                .addCallback(new PlaceholderCallback())
                .addCallback(new SysBusyCallback())
                .addCallback(new UnknownErrorCallback())
                .setDefaultCallback(LoadingCallback.class)
                .commit();

        Bugly.init(getApplicationContext(), AppConstants.BUGLY_APP_ID, false);

        mTencent = Tencent.createInstance(AppConstants.QQ_APP_ID, getApplicationContext());

        // The login dialog is shown on the activity in front.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only if the pausing activity is still the recorded one, so a pause that
                // arrives after another activity has resumed does not wipe the newer entry.
                if (mTopActivity == activity) {
                    mTopActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns an empty string when no Red login has been saved yet.
     */
    public String getRedSessionId() {
        return getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, Context.MODE_PRIVATE)
                .getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, "");
    }

    public void showLoginDlg(ITencentLoginListener listener) {
        final Activity activity = mTopActivity;
        if (activity == null) {
            return;
        }
        mTencentLoginListener = listener;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.login_dlg_title)
                .setMessage(R.string.login_dlg_message)
                .setPositiveButton(R.string.login_dlg_qq, (dialog, which) -> {
                    dialog.dismiss();
                    // Uses the activity captured when the dialog was built, not mTopActivity at
                    // click time.
                    mTencent.login(activity, "all", mQQLoginListener);
                })
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Runs on a worker thread. A null reply, a non-zero errCode or any JSONException, such as a
     * field missing from cmdResult, leaves success false and ends in the failure toast; the
     * profile is saved only when every field parses.
     */
    private void loginToRed(String openId, String accessToken) {
        boolean success = false;
        try {
            JSONObject cmdParams = new JSONObject();
            cmdParams.put("cmd", "qqLogin");
            cmdParams.put("appId", AppConstants.RED_APP_ID);
            cmdParams.put("openId", openId);
            cmdParams.put("accessToken", accessToken);
            RedApi redApi = RedApi.getInstance();
            // Each login takes a fresh handle from RedApi and passes the command as a JSON string.
            String cmdResp = redApi.execCommand(redApi.getHandle(), cmdParams.toString());
            if (cmdResp != null) {
                JSONObject resp = new JSONObject(cmdResp);
                if (resp.getInt("errCode") == 0) {
                    JSONObject result = resp.getJSONObject("cmdResult");
                    SharedPreferences.Editor editor = getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME,
                            Context.MODE_PRIVATE).edit();
                    editor.putString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, result.getString("sessionId"));
                    editor.putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, result.getString("avatar"));
                    editor.putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, result.getString("nickName"));
                    editor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, result.getInt("vipLevel"));
                    // apply makes the four values visible together at once and writes them to disk
                    // in the background.
                    editor.apply();
                    success = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final boolean loggedIn = success;
        // The toast and the listener callback must run on the main thread, which is why they are
        // posted rather than called here on the worker thread.
        mHandler.post(() -> {
            if (!loggedIn) {
                Toast.makeText(MyApplication.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
            } else if (mTencentLoginListener != null) {
                mTencentLoginListener.onLoginComplete();
            }
        });
    }
}
