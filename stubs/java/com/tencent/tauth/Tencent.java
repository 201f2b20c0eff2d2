// Stand-in for the QQ open SDK (com.tencent.tauth), a sign-in service that is not rebuilt.
// login() completes with the QQ account named by the system property qq.openid; with none named
// the login is cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = System.getProperty("qq.openid", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (openId.isEmpty()) {
                listener.onCancel();
                return;
            }
            try {
                JSONObject response = new JSONObject();
                response.put("openid", openId);
                response.put("access_token", mAppId + ":" + openId);
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        });
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // This stand-in answers login() directly, so no result comes back through an activity.
        return false;
    }
}
