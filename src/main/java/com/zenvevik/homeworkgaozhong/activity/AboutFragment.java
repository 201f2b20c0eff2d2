/*
 * Shows the user's profile entry, membership prices and a menu of links in a fragment, filling the
 * views from values cached in SharedPreferences. onCreateView wires one shared click listener to
 * every tappable view, wraps the layout in a LoadSir load service and starts a background thread
 * that asks RedApi for the user's info and then the membership prices, writing both into one
 * preferences file. When that thread ends it posts a message to MyHandler, which ends the loading
 * state and redraws the profile and prices from the preferences. onStart does the same redraw from
 * whatever is already cached. Actions that need a login check for a session id and mHadLoggedIn
 * first, and otherwise open a login dialog whose listener redraws the profile.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.MyApplication;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.LoadingCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.SysBusyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.util.ITencentLoginListener;
import com.zenvevik.homeworkgaozhong.widgets.RoundImageView;
import com.zenvevik.redsdk.RedApi;
import com.tencent.bugly.beta.Beta;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {
    /**
     * The only message id handleMsg acts on; the worker thread posts it once it ends, whether or
     * not the requests succeeded.
     */
    private final int MSG_ID_UPDATE_USER_INFO = 0;

    private RoundImageView mAvatar;
    private TextView mNickName;
    private ImageView mIconDetailUserInfo;

    private ImageView mIconVip;

    private RelativeLayout mLayoutUserInfo;

    private RelativeLayout mLayoutPurchaseVip;
    private RelativeLayout mLayoutPurchaseSVip;

    private TextView mTvVipPrice;
    private TextView mTvSVipPrice;

    private RelativeLayout mLayoutOfflineVideos;
    private RelativeLayout mLayoutAbout;
    private RelativeLayout mLayoutCheckUpdate;
    private RelativeLayout mLayoutShareApp;

    /**
     * Set true only by UpdateUserInfo once a stored avatar URL and nickname are both non-empty;
     * the click handler needs it together with a session id before it opens the user detail or
     * purchase screens.
     */
    private boolean mHadLoggedIn = false;

    /**
     * Wraps the inflated layout; showSuccess on it replaces any loading or error page with the
     * real content.
     */
    private LoadService mLoadService;

    /**
     * Handle from RedApi for the current request thread, kept so a later fetch can interrupt that
     * command; written on the calling thread and read by the worker thread.
     */
    private int mCmdHandle = 0;
    /**
     * The last started request thread, or null before the first fetch; a new fetch interrupts and
     * joins it first so request threads do not overlap.
     */
    private Thread mCmdExecThread;

    /**
     * Called when a login finishes; redraws the profile from the preferences, which is also where
     * mHadLoggedIn gets set.
     */
    private ITencentLoginListener mTencentLoginListener = () -> UpdateUserInfo();

    /*
        Static inner class holding only a weak reference to the fragment.
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while a message is still queued;
         * handleMessage then drops the message.
         */
        private WeakReference<AboutFragment> reference;

        MyHandler(AboutFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutFragment fragment = reference.get();
            if (fragment != null) {
                fragment.handleMsg(msg);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the fragment (normally the main thread), which is why handleMsg may touch
     * views.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Data fetched on the worker thread reaches the views only through SharedPreferences: this
     * ends the loading state and redraws the profile and prices from what the worker stored.
     */
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_ID_UPDATE_USER_INFO: {
                mLoadService.showSuccess();

                // refresh UI
                UpdateUserInfo();
                UpdateVipPrice();

                break;
            }

            default:
                break;
        }
    }

    /**
     * One listener for every tappable view; it picks the action by comparing the clicked view
     * against the stored fields.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Profile area: without a session id or a completed login the login dialog opens at
            // once; otherwise the session id is passed to the detail screen.
            if((v == mAvatar) || (v == mNickName) || (v == mLayoutUserInfo)) {
                if(getActivity() == null) {
                    return;
                }

                MyApplication app = (MyApplication)(getActivity().getApplication());
                final String sessionId = app.getRedSessionId();
                if ((sessionId == null) || (sessionId.isEmpty()) || (mHadLoggedIn == false)) {
                    // user have not logined, prompt to login.
                    app.showLoginDlg(mTencentLoginListener);
                } else {
                    final Intent userInfoIntent = new Intent(getContext(), UserInfoDetailActivity.class);
                    userInfoIntent.putExtra("SESSION_ID", sessionId);
                    startActivity(userInfoIntent);
                }
            } else if(v == mLayoutPurchaseVip) {
                // Unlike the profile area, a purchase tap without a login first shows a prompt
                // dialog, and only its confirm button opens the login dialog.
                final String sessionId = ((MyApplication)(getActivity().getApplication())).getRedSessionId();
                if ((sessionId == null) || (sessionId.isEmpty()) || (mHadLoggedIn == false)) {
                    // user have not logined, prompt to login.
                    showLoginPrompt();
                } else {
                    final Intent vipPurchaseIntent = new Intent(getContext(), VipPurchaseActivity.class);
                    // VIP_TYPE 0 selects the plain membership; the SVip branch below passes 1 to
                    // the same activity.
                    vipPurchaseIntent.putExtra("VIP_TYPE", 0);
                    startActivity(vipPurchaseIntent);
                }
            } else if(v == mLayoutPurchaseSVip) {
                final String sessionId = ((MyApplication)(getActivity().getApplication())).getRedSessionId();
                if ((sessionId == null) || (sessionId.isEmpty()) || (mHadLoggedIn == false)) {
                    // user have not logined, prompt to login.
                    showLoginPrompt();
                } else {
                    final Intent vipPurchaseIntent = new Intent(getContext(), VipPurchaseActivity.class);
                    vipPurchaseIntent.putExtra("VIP_TYPE", 1);
                    startActivity(vipPurchaseIntent);
                }
            } else if(v == mLayoutOfflineVideos) {
                final Intent offlineVideosIntent = new Intent(getContext(), OfflineVideosActivity.class);
                startActivity(offlineVideosIntent);
            } else if(v == mLayoutAbout) {
                final Intent aboutIntent = new Intent(getContext(), AboutActivity.class);
                startActivity(aboutIntent);
            } else if(v == mLayoutCheckUpdate) {
                // check for updates
                Beta.checkUpgrade(true, false);
            } else if(v == mLayoutShareApp) {
                // Offers a plain-text link to any app that accepts ACTION_SEND.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://a.app.qq.com/o/simple.jsp?pkgname=com.zenvevik.homeworkgaozhong");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because LoadSir below wraps this view and the wrapper is
        // what the fragment returns.
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        mAvatar = rootView.findViewById(R.id.iv_about_fragment_avatar);
        mNickName = rootView.findViewById(R.id.tv_about_fragment_nick_name);
        mIconVip = rootView.findViewById(R.id.iv_avatar_vip);
        mIconDetailUserInfo = rootView.findViewById(R.id.iv_about_fragment_arrow);
        mLayoutUserInfo = rootView.findViewById(R.id.layout_fragment_about_user_info);

        mLayoutPurchaseVip = rootView.findViewById(R.id.layout_purchase_vip);
        mLayoutPurchaseSVip = rootView.findViewById(R.id.layout_purchase_svip);
        mTvVipPrice = rootView.findViewById(R.id.tv_about_fragment_vip_price);
        mTvSVipPrice = rootView.findViewById(R.id.tv_about_fragment_svip_price);

        mLayoutOfflineVideos = rootView.findViewById(R.id.layout_about_fragment_offline_videos);
        mLayoutAbout = rootView.findViewById(R.id.layout_about_fragment_about);
        mLayoutCheckUpdate = rootView.findViewById(R.id.layout_about_fragment_check_update);
        mLayoutShareApp = rootView.findViewById(R.id.layout_about_fragment_share_app);

        mAvatar.setOnClickListener(mOnClickListener);
        mNickName.setOnClickListener(mOnClickListener);
        mLayoutUserInfo.setOnClickListener(mOnClickListener);

        mLayoutPurchaseVip.setOnClickListener(mOnClickListener);
        mLayoutPurchaseSVip.setOnClickListener(mOnClickListener);

        mLayoutOfflineVideos.setOnClickListener(mOnClickListener);
        mLayoutAbout.setOnClickListener(mOnClickListener);
        mLayoutCheckUpdate.setOnClickListener(mOnClickListener);
        mLayoutShareApp.setOnClickListener(mOnClickListener);

        // Registering the root view puts it inside a load layout; a tap on an error page shows the
        // loading page and starts the fetch again.
        mLoadService = LoadSir.getDefault().register(rootView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                mLoadService.showCallback(LoadingCallback.class);
                updateUserInfoFromServer();
            }
        })
            .setCallBack(NetworkErrorCallback.class, (context, view) -> {

            })
            .setCallBack(SysBusyCallback.class, (context, view) -> {

            })
            .setCallBack(UnknownErrorCallback.class, (context, view) -> {

            });

        // Starts the first fetch as soon as the views exist; with no session id it only shows the
        // content.
        updateUserInfoFromServer();

        // The load layout must be returned rather than rootView, since rootView now sits inside
        // it.
        return mLoadService.getLoadLayout();
    }

    /**
     * Fetches the user's info and then the prices on a new thread, storing the results in
     * preferences, and ends by posting MSG_ID_UPDATE_USER_INFO, also after a JSONException.
     */
    private void updateUserInfoFromServer() {
        final String sessionId = ((MyApplication)(getActivity().getApplication())).getRedSessionId();

        // No session means nothing to request: the content is shown at once and the cached or
        // default values stay on screen.
        if((sessionId == null) || (sessionId.length() <= 0)) {
            mLoadService.showSuccess();
            return;
        }

        // Interrupts any earlier command and waits for its thread to end, so only one request
        // thread runs and mCmdHandle is replaced only after the old thread is done with it.
        if (mCmdExecThread != null) {
            RedApi.getInstance().interruptCommand(mCmdHandle);

            try {
                mCmdExecThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A fresh handle per fetch; the lambda reads the field, and since a later fetch joins this
        // thread before overwriting it, the thread keeps using its own handle.
        mCmdHandle = RedApi.getInstance().getHandle();
        mCmdExecThread = new Thread(() -> {
            try {
                JSONObject cmdParams = new JSONObject();
                // get user's detail info
                cmdParams.put("cmd", "userInfo");
                cmdParams.put("appId", AppConstants.RED_APP_ID);
                cmdParams.put("sessionId", sessionId);

                // execCommand blocks this worker thread; a null reply skips all storing and goes
                // straight to posting the message.
                String cmdResp = RedApi.getInstance().execCommand(mCmdHandle, cmdParams.toString());
                if(cmdResp != null) {
                    JSONObject resp = new JSONObject(cmdResp);
                    // errCode 0 means success; any other code leaves the cache untouched and the
                    // price request is never sent.
                    if(resp.getInt("errCode") == 0) {
                        JSONObject usrInfo = resp.getJSONObject("cmdResult");
                        String headImgUrl = usrInfo.getString("avatar");
                        String nickName = usrInfo.getString("nickName");
                        int vipLevel = usrInfo.getInt("vipLevel");

                        // update user's login info into "SharedPreferences"
                        if((headImgUrl != null) && (nickName != null) && (!headImgUrl.isEmpty()) && (!nickName.isEmpty())
                                && (getContext() != null)) {
                            SharedPreferences.Editor editor = getContext().getSharedPreferences(
                                    AppConstants.SP_LOGIN_INFO_NAME,
                                    Context.MODE_PRIVATE
                            ).edit();

                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, headImgUrl);
                            editor.putString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, nickName);
                            editor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, vipLevel);
                            editor.apply();
                        }

                        // get vip & svip price
                        JSONObject priceCmdParams = new JSONObject();
                        // Sent with the same handle, and only after a successful user-info reply.
                        priceCmdParams.put("cmd", "getVipPrice");
                        priceCmdParams.put("appId", AppConstants.RED_APP_ID);

                        String priceCmdResp = RedApi.getInstance().execCommand(mCmdHandle, priceCmdParams.toString());
                        if (priceCmdResp != null) {
                            JSONObject priceResp = new JSONObject(priceCmdResp);
                            if (priceResp.getInt("errCode") == 0) {
                                JSONObject vipPrice = priceResp.getJSONObject("cmdResult");
                                // Prices arrive as whole hundredths of the display unit, so 999 is
                                // later shown as ￥9.99 by UpdateVipPrice.
                                int vip = vipPrice.getInt("vip");
                                int svip = vipPrice.getInt("svip");

                                Context context = getContext();
                                if (context != null) {
                                    SharedPreferences.Editor priceEditor = context.getSharedPreferences(
                                            AppConstants.SP_LOGIN_INFO_NAME,
                                            Context.MODE_PRIVATE
                                    ).edit();
                                    // A zero price is not stored, so the previously cached price,
                                    // or the default in UpdateVipPrice, stays shown.
                                    if(vip != 0) {
                                        priceEditor.putInt(AppConstants.SP_LOGIN_INFO_RED_VIP_PRICE, vip);
                                        priceEditor.apply();
                                    }
                                    if(svip != 0) {
                                        priceEditor.putInt(AppConstants.SP_LOGIN_INFO_RED_SVIP_PRICE, svip);
                                        priceEditor.apply();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException jsonException) {
                // A malformed reply or missing field stops processing here; whatever was already
                // applied stays stored.
                jsonException.printStackTrace();
            }

            // Posted after both the success and the JSONException paths, so the loading page is
            // cleared and the views are redrawn on the handler's thread.
            mHandler.sendEmptyMessage(MSG_ID_UPDATE_USER_INFO);
        });

        mCmdExecThread.start();
    }

    /**
     * Asks the user to log in first; confirming dismisses the dialog and opens the same login
     * dialog the profile area uses.
     */
    private void showLoginPrompt() {
        if(getActivity() == null) {
            return;
        }

        // no token, prompt to login
        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.login_alert_title))
                .setContentText(getString(R.string.login_alert_message))
                .setConfirmText(getString(R.string.login_alert_button))
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismissWithAnimation();
                    MyApplication app = (MyApplication)(getActivity().getApplication());
                    app.showLoginDlg(mTencentLoginListener);
                })
                .show();
    }

    /*
        set user's info into UI,
        if user don't logined, show default avatar and nick name,
        if user have logined, show login info.
     */
    private void UpdateUserInfo() {
        // Skips the redraw while detached, for example when a login callback arrives after the
        // fragment has left its activity.
        if(getActivity() == null) {
            return;
        }
        final SharedPreferences sp = getActivity().getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, Context.MODE_PRIVATE);
        // Reads the session id from preferences, not from MyApplication as the click handler does;
        // an empty value means logged out.
        final String sessionId = sp.getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID, "");
        if((sessionId == null) || (sessionId.isEmpty())) {
            // user have not logined yet
            mAvatar.setImageResource(R.drawable.default_avatar);
            mNickName.setText(R.string.about_me_have_not_login);
            mIconDetailUserInfo.setVisibility(View.INVISIBLE);
            mIconVip.setVisibility(View.GONE);
        } else {
            // user have logined, use login info to display UI
            final String headImgUrl = sp.getString(AppConstants.SP_LOGIN_INFO_RED_HEAD_IMG_URL, "");
            final String nickName = sp.getString(AppConstants.SP_LOGIN_INFO_RED_NICK_NAME, "");
            final int vipLevel = sp.getInt(AppConstants.SP_LOGIN_INFO_RED_VIP_LEVEL, 0);

            // If either the avatar URL or the nickname is missing, the avatar and name views keep
            // what they showed before and mHadLoggedIn is left unchanged.
            if((headImgUrl != null) && (nickName != null) && (!headImgUrl.isEmpty()) && (!nickName.isEmpty())) {
                // stored login info is complete, treat the user as logged in
                mHadLoggedIn = true;

                mNickName.setText(nickName);
                mIconDetailUserInfo.setVisibility(View.VISIBLE);

                // load avatar
                Glide.with(getActivity()).load(headImgUrl).asBitmap().into(mAvatar);
            }

            // vip icon
            mIconVip.setVisibility(View.VISIBLE);
            // Level 2 or more shows the SVip badge, 1 the VIP badge, and 0 or below the grey one;
            // a stored level of 1 picks avatar_vip.
            if(vipLevel >= 2) {
                mIconVip.setImageResource(R.drawable.avatar_svip);
            } else if(vipLevel >= 1) {
                mIconVip.setImageResource(R.drawable.avatar_vip);
            } else {
                mIconVip.setImageResource(R.drawable.avatar_vip_grey);
            }
        }
    }

    private void UpdateVipPrice() {
        if(getActivity() == null) {
            return;
        }
        final SharedPreferences sp = getActivity().getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME, Context.MODE_PRIVATE);
        // Defaults 999 and 2999 apply until a fetch stores non-zero prices.
        final int vipPrice = sp.getInt(AppConstants.SP_LOGIN_INFO_RED_VIP_PRICE, 999);
        final int svipPrice = sp.getInt(AppConstants.SP_LOGIN_INFO_RED_SVIP_PRICE, 2999);

        // Divides by 100 as a float for two decimals: 2999 becomes 29.99, shown after a yuan sign
        // with the device locale's decimal separator.
        mTvVipPrice.setText(String.format(Locale.getDefault(), "￥%.2f", vipPrice * 1.0f / 100));
        mTvSVipPrice.setText(String.format(Locale.getDefault(), "￥%.2f", svipPrice * 1.0f / 100));
    }

    @Override
    public void onStart() {
        // Redraws from the cache each time the fragment starts, which can be before the fetch
        // begun in onCreateView has finished; the handler's message then redraws again.
        super.onStart();

        // update UI according to login info.
        UpdateUserInfo();

        // update vip price info
        UpdateVipPrice();
    }
}
