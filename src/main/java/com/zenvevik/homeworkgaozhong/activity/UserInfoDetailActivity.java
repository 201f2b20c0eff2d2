/*
 * Fetches the profile of the Red session passed in the SESSION_ID extra and shows its avatar, nick
 * name and VIP level. getUserInfo sends a userInfo command through RedApi on a worker thread,
 * stores the parsed fields and posts a message id to MyHandler. handleMsg then, on the main
 * thread, fills the views or shows the network or unknown error page. A tap on an error page
 * retries, first interrupting and joining any earlier worker.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.LoadingCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.widgets.RoundImageView;
import com.zenvevik.redsdk.RedApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The avatar, nick name and VIP level of the session's user, fetched from the server.
 */
public class UserInfoDetailActivity extends SwipeBackBaseActivity {
    /**
     * Message ids the worker thread sends to MyHandler; each maps to one case in handleMsg.
     */
    private static final int MSG_ID_GET_USER_INFO_SUCCESS = 0;
    private static final int MSG_ID_CMD_FAIL_NETWORK_ERROR = 1;
    private static final int MSG_ID_CMD_FAIL_UNKNOWN_ERROR = 2;

    private RoundImageView mAvatar;
    private TextView mTvNickName;
    private TextView mTvVipLevel;
    private LoadService mLoadService;

    private String mSessionId;
    /**
     * Written by the worker thread before it sends the success message, and read in handleMsg
     * after that message arrives.
     */
    private String mAvatarUrl;
    private String mNickName;
    private int mVipLevel;
    private int mCmdHandle = 0;
    private Thread mUserInfoCmdThread;
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity weakly so pending messages do not keep a closed screen alive; they are
     * dropped once it is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserInfoDetailActivity> reference;

        MyHandler(UserInfoDetailActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoDetailActivity activity = reference.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_GET_USER_INFO_SUCCESS:
                mLoadService.showSuccess();
                mTvNickName.setText(mNickName);
                // Level 2 or more shows SVIP, 1 shows VIP and anything lower shows none; for
                // example 3 gives SVIP and 0 or -1 gives none.
                mTvVipLevel.setText(mVipLevel >= 2 ? R.string.vip_type_svip
                        : mVipLevel >= 1 ? R.string.vip_type_vip : R.string.vip_type_none);
                // Glide loads the avatar URL as a bitmap into the round image view, with the
                // request tied to this activity.
                Glide.with(this).load(mAvatarUrl).asBitmap().into(mAvatar);
                break;
            case MSG_ID_CMD_FAIL_NETWORK_ERROR:
                mLoadService.showCallback(NetworkErrorCallback.class);
                break;
            case MSG_ID_CMD_FAIL_UNKNOWN_ERROR:
                mLoadService.showCallback(UnknownErrorCallback.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);

        mAvatar = findViewById(R.id.iv_user_info_avatar);
        mTvNickName = findViewById(R.id.tv_user_info_nick_name);
        mTvVipLevel = findViewById(R.id.tv_user_info_vip_level);

        initToolbar(getString(R.string.user_info_title));

        // If the extra is missing, JSONObject.put with null leaves sessionId out of the command.
        mSessionId = getIntent().getStringExtra("SESSION_ID");
        mLoadService = LoadSir.getDefault().register(this, v -> {
            mLoadService.showCallback(LoadingCallback.class);
            getUserInfo();
        });

        getUserInfo();
    }

    private void getUserInfo() {
        // The old command is interrupted through its handle and its thread joined, so only one
        // worker writes the profile fields at a time.
        if (mUserInfoCmdThread != null) {
            RedApi.getInstance().interruptCommand(mCmdHandle);
            try {
                mUserInfoCmdThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mCmdHandle = RedApi.getInstance().getHandle();
        mUserInfoCmdThread = new Thread(() -> {
            try {
                JSONObject cmd = new JSONObject();
                cmd.put("cmd", "userInfo");
                cmd.put("appId", AppConstants.RED_APP_ID);
                cmd.put("sessionId", mSessionId);
                String response = RedApi.getInstance().execCommand(mCmdHandle, cmd.toString());
                // A null reply counts as a network error and a non-zero errCode as an unknown
                // error.
                if (response == null) {
                    mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_NETWORK_ERROR);
                    return;
                }
                JSONObject resp = new JSONObject(response);
                if (resp.getInt("errCode") != 0) {
                    mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
                    return;
                }
                // A missing avatar, nickName or vipLevel throws JSONException and ends on the
                // unknown-error page.
                JSONObject userInfo = resp.getJSONObject("cmdResult");
                mAvatarUrl = userInfo.getString("avatar");
                mNickName = userInfo.getString("nickName");
                mVipLevel = userInfo.getInt("vipLevel");
                mHandler.sendEmptyMessage(MSG_ID_GET_USER_INFO_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
            }
        });
        mUserInfoCmdThread.start();
    }
}
