/*
 * Sells a VIP or SVIP membership through WeChat Pay or Alipay. onCreate fills the screen from the
 * VIP_TYPE extra and the stored prices. A button tap records the pay type and calls
 * getWeChatPrePayId or getAliPayOrderInfo, which show a loading view and run a RedApi command on a
 * worker thread. The worker stores the returned payment data in fields and posts a message id to
 * MyHandler. handleMsg then either launches the payment SDK or switches the load view to an error
 * or already-VIP state, and the LoadSir reload callback repeats the request for the last chosen
 * pay type.
 */
package com.zenvevik.homeworkgaozhong.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.zenvevik.homeworkgaozhong.AppConstants;
import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.LoadingCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.NetworkErrorCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.SysBusyCallback;
import com.zenvevik.homeworkgaozhong.loadingcallbacks.UnknownErrorCallback;
import com.zenvevik.homeworkgaozhong.util.AliPayResult;
import com.zenvevik.redsdk.RedApi;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPurchaseActivity extends SwipeBackBaseActivity {
  private Toolbar mToolbar;
  private TextView mToolbarTitle;
  private TextView mTextPurchasePrompt;
  private TextView mTvVipType;
  private TextView mTvVipTitle;
  private TextView mTvPrice;
  private LinearLayout mLayoutVipPrivilegeVideoDownload;
  private LinearLayout mLayoutVipPrivilegeExcellentCourse;
  private Button mBtnPayByWeChat;
  private Button mBtnPayByAli;

  private LoadService mLoadService;
  /**
   * Created in the constructor, so it binds to the looper of the thread that builds the activity;
   * messages posted from worker threads are handled there.
   */
  private MyHandler mHandler;

  /**
   * Kept so that the next request of the same kind can stop the previous one and wait for it to
   * end before starting another.
   */
  private Thread mGetWechatPrePayIdCmdThread;
  private Thread mGetAliPayOrderInfoCmdThread;
  /**
   * Message ids that the worker threads send and handleMsg matches; each one must stay distinct.
   */
  private final int MSG_ID_GET_WECHAT_PREPAY_ID_SUCCESS = 0;
  private final int MSG_ID_GET_ALIPAY_ORDER_STRING_SUCCESS = 1;
  private final int MSG_ID_CMD_FAIL_NETWORK_ERROR = 2;
  private final int MSG_ID_CMD_FAIL_SYS_BUSY = 3;
  private final int MSG_ID_CMD_FAIL_UNKNOWN_ERROR = 4;
  private final int MSG_ID_CMD_FAIL_ALREADY_VIP = 5;
  private final int MSG_ID_ALI_PAY_RESULT = 6;

  /**
   * mPayType starts at 0, so before any tap the reload callback treats the pay type as WeChat.
   */
  private final int PAY_TYPE_WECHAT = 0;
  private final int PAY_TYPE_ALI = 1;

  /**
   * Handle of the RedApi command in flight. Both request methods overwrite it, and the next
   * request passes it to interruptCommand.
   */
  private int mCmdHandle = 0;
  private int mVipType;
  private int mPayType;

  /**
   * Written by the worker threads and read on the handler thread after the success message
   * arrives. The timestamp is the exception: it is set on the main thread when the button is
   * tapped.
   */
  private String mWechatPayNonceStr;
  private String mWechatPayPrepayId;
  private String mWechatPaySign;
  private String mWechatPayTimestamp;
  private String mAliPayOrderString;

  public VipPurchaseActivity() {
    mHandler = new MyHandler(this);
  }

  /**
   * Reached only through MyHandler while the activity is still referenced. The success cases first
   * return the load view to the content, then start payment unless the activity is finishing, so
   * no payment screen opens over a closing page.
   */
  public void handleMsg(Message msg) {
    switch (msg.what) {
      case MSG_ID_GET_WECHAT_PREPAY_ID_SUCCESS:
        mLoadService.showSuccess();
        if (!isFinishing()) {
          startWeChatPay(mWechatPaySign, mWechatPayPrepayId);
        }
        break;
      case MSG_ID_GET_ALIPAY_ORDER_STRING_SUCCESS:
        mLoadService.showSuccess();
        if (!isFinishing() && mAliPayOrderString != null) {
          startAliPay(mAliPayOrderString);
        }
        break;
      case MSG_ID_CMD_FAIL_NETWORK_ERROR:
        mLoadService.showCallback(NetworkErrorCallback.class);
        break;
      case MSG_ID_CMD_FAIL_SYS_BUSY:
        mLoadService.showCallback(SysBusyCallback.class);
        break;
      case MSG_ID_CMD_FAIL_UNKNOWN_ERROR:
        mLoadService.showCallback(UnknownErrorCallback.class);
        break;
      case MSG_ID_CMD_FAIL_ALREADY_VIP:
        mLoadService.showSuccess();
        showAlreadyVipPrompt();
        break;
      case MSG_ID_ALI_PAY_RESULT:
        // msg.obj is the map returned by PayTask.payV2 in startAliPay.
        AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
        } else {
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vip_purchase);

    // 设置状态栏
    Window window = getWindow();
    // Clearing the translucent flag and letting the window draw the bar background lets the layout
    // extend under the status bar, which is then made transparent.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

    View decorView = window.getDecorView();
    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    decorView.setSystemUiVisibility(option);

    // Specify that the status bar is freely changeable
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    window.setStatusBarColor(Color.TRANSPARENT);

    mToolbar = findViewById(R.id.toolbar);
    mToolbarTitle = findViewById(R.id.tv_toolbar_title);
    mTextPurchasePrompt = findViewById(R.id.tv_vip_purchase_prompt);
    mTvVipType = findViewById(R.id.tv_vip_purchase_vip_type);
    mTvVipTitle = findViewById(R.id.tv_vip_purchase_vip_title);
    mTvPrice = findViewById(R.id.tv_vip_purchase_price);
    mLayoutVipPrivilegeVideoDownload = findViewById(R.id.layout_svip_privilege_video_download);
    mLayoutVipPrivilegeExcellentCourse = findViewById(R.id.layout_svip_privilege_excellent_course);
    mBtnPayByWeChat = findViewById(R.id.btn_vip_purchase_pay_by_wechat);
    mBtnPayByAli = findViewById(R.id.btn_vip_purchase_pay_by_ali);

    Intent intent = getIntent();
    mVipType = intent.getIntExtra("VIP_TYPE", 0);
    SharedPreferences sp = getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME,
        Context.MODE_PRIVATE);
    // Prices are stored as integers and divided by 100 for display with two decimals, so 999 shows
    // as 9.99 and 2999 as 29.99. These defaults apply when no price was saved.
    int vipPrice = sp.getInt(AppConstants.SP_LOGIN_INFO_RED_VIP_PRICE, 999);
    int svipPrice = sp.getInt(AppConstants.SP_LOGIN_INFO_RED_SVIP_PRICE, 2999);

    // A VIP_TYPE other than 0 or 1 leaves the layout's own texts in place. The purchase code,
    // however, treats every non-zero type as the second goods id.
    if (mVipType == 0) {
      mTextPurchasePrompt.setText(R.string.vip_privilege_title);
      mTvVipType.setText(R.string.vip_type_vip);
      mTvVipTitle.setText("VIP");
      mTvPrice.setText(String.format(Locale.getDefault(), "\uffe5%.2f", vipPrice * 1f / 100));
      // Only the SVIP branch shows the excellent-course privilege. INVISIBLE keeps its space in
      // the layout, so the rest of the screen does not shift.
      mLayoutVipPrivilegeExcellentCourse.setVisibility(View.INVISIBLE);
    } else if (mVipType == 1) {
      mTextPurchasePrompt.setText(R.string.svip_privilege_title);
      mTvVipType.setText(R.string.vip_type_svip);
      mTvVipTitle.setText("SVIP");
      mTvPrice.setText(String.format(Locale.getDefault(), "\uffe5%.2f", svipPrice * 1f / 100));
      mLayoutVipPrivilegeExcellentCourse.setVisibility(View.VISIBLE);
    }

    mToolbarTitle.setText(getString(R.string.to_be_vip));
    setSupportActionBar(mToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    mBtnPayByWeChat.setOnClickListener(mOnClickListener);
    mBtnPayByAli.setOnClickListener(mOnClickListener);
    // Tapping a LoadSir state view runs this callback, which shows loading and repeats the last
    // request. mPayType picks the command and mVipType picks the goods id; the WeChat path keeps
    // the timestamp set by the last button tap.
    mLoadService = LoadSir.getDefault().register(this, v -> {
      mLoadService.showCallback(LoadingCallback.class);
      if (mPayType == PAY_TYPE_WECHAT) {
        if (mVipType == 0) {
          getWeChatPrePayId("201900000001", getRandomString(16));
        } else {
          getWeChatPrePayId("201900000002", getRandomString(16));
        }
      } else if (mPayType == PAY_TYPE_ALI) {
        if (mVipType == 0) {
          getAliPayOrderInfo("201900000001");
        } else {
          getAliPayOrderInfo("201900000002");
        }
      }
    })
        .setCallBack(NetworkErrorCallback.class, (context, view) -> {

        })
        .setCallBack(SysBusyCallback.class, (context, view) -> {

        })
        .setCallBack(UnknownErrorCallback.class, (context, view) -> {

        });
    // Registration wraps the activity in load states, so showSuccess is called to show the normal
    // content first.
    mLoadService.showSuccess();
  }

  /**
   * Confirming the dialog also closes the activity, since there is nothing left to buy.
   */
  private void showAlreadyVipPrompt() {
    (new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE))
        .setTitleText(getString(R.string.info_title))
        .setContentText(getString(R.string.already_vip_prompt_msg))
        .setConfirmText(getString(R.string.btn_ok))
        .setConfirmClickListener(dialog -> {
          dialog.dismissWithAnimation();
          finish();
        })
        .show();
  }

  /**
   * Holds the activity weakly so that pending messages do not keep a destroyed activity alive.
   * Messages that arrive after it has been collected are dropped.
   */
  private static class MyHandler extends Handler {
    private WeakReference<VipPurchaseActivity> reference;

    MyHandler(VipPurchaseActivity activity) {
      reference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      VipPurchaseActivity activity = reference.get();
      if (activity != null) {
        activity.handleMsg(msg);
      }
    }
  }

  private Button.OnClickListener mOnClickListener =
      new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v == mBtnPayByWeChat) {
            mPayType = PAY_TYPE_WECHAT;
            // The timestamp is taken here, before the request, because the same value is sent to
            // the server and later placed in the PayReq.
            mWechatPayTimestamp = getTimeStamp();
            if (mVipType == 0) {
              getWeChatPrePayId("201900000001", getRandomString(16));
            } else {
              getWeChatPrePayId("201900000002", getRandomString(16));
            }
          } else if (v == mBtnPayByAli) {
            mPayType = PAY_TYPE_ALI;
            if (mVipType == 0) {
              getAliPayOrderInfo("201900000001");
            } else {
              getAliPayOrderInfo("201900000002");
            }
          }
        }
      };

  /**
   * 向服务器请求获取微信支付预下单.
   */
  private void getWeChatPrePayId(String goodsId, String nonceStr) {
    // Stops the previous prepay request by interrupting the current command handle, then joins
    // that request's thread on the calling thread. This way only one such command runs, and
    // mCmdHandle is not replaced while that thread is still using it.
    mLoadService.showCallback(LoadingCallback.class);
    if (mGetWechatPrePayIdCmdThread != null) {
      RedApi.getInstance().interruptCommand(mCmdHandle);
      try {
        mGetWechatPrePayIdCmdThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    // The new handle is taken only after the previous thread has ended.
    mCmdHandle = RedApi.getInstance().getHandle();
    mGetWechatPrePayIdCmdThread = new Thread(() -> {
      JSONObject jsonObject = new JSONObject();
      try {
        SharedPreferences sp = getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME,
            Context.MODE_PRIVATE);
        String sessionId = sp.getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID,
            "");

        jsonObject.put("cmd", "genWeChatPrePayId");
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("appId", AppConstants.RED_APP_ID);
        jsonObject.put("goodsId", goodsId);
        jsonObject.put("nonce_str", nonceStr);
        jsonObject.put("timestamp", mWechatPayTimestamp);

        // A null reply counts as a network failure. errCode 0 is success and -12 shows the
        // already-VIP prompt. Any other code, or a JSONException while parsing, shows the
        // unknown-error view.
        String retStr = RedApi.getInstance().execCommand(mCmdHandle, jsonObject.toString());

        // 处理返回值
        if (retStr == null) {
          mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_NETWORK_ERROR);
        } else {
          JSONObject returnJsonObject = new JSONObject(retStr);
          int errCode = returnJsonObject.getInt("errCode");
          if (errCode == 0) {
            // All three fields are stored before the success message is sent, so handleMsg reads
            // them only after they are set.
            mWechatPayPrepayId = returnJsonObject.getJSONObject("cmdResult").getString("prepay_id");
            mWechatPaySign = returnJsonObject.getJSONObject("cmdResult").getString("sign");
            mWechatPayNonceStr = returnJsonObject.getJSONObject("cmdResult").getString("nonce_str");

            mHandler.sendEmptyMessage(MSG_ID_GET_WECHAT_PREPAY_ID_SUCCESS);
          } else if (errCode == -12) {
            mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_ALREADY_VIP);
          } else {
            mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
      }
    });
    mGetWechatPrePayIdCmdThread.start();
  }

  /**
   * 向服务器请求获取支付宝支付订单信息.
   */
  private void getAliPayOrderInfo(String goodsId) {
    // Follows the same order as getWeChatPrePayId: loading view, interrupt and join the previous
    // Alipay request, take a new handle, then start a worker thread.
    mLoadService.showCallback(LoadingCallback.class);
    if (mGetAliPayOrderInfoCmdThread != null) {
      RedApi.getInstance().interruptCommand(mCmdHandle);
      try {
        mGetAliPayOrderInfoCmdThread.join();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    mCmdHandle = RedApi.getInstance().getHandle();
    mGetAliPayOrderInfoCmdThread = new Thread(() -> {
      JSONObject jsonObject = new JSONObject();
      try {
        SharedPreferences sp = getSharedPreferences(AppConstants.SP_LOGIN_INFO_NAME,
            Context.MODE_PRIVATE);
        String sessionId = sp.getString(AppConstants.SP_LOGIN_INFO_RED_SESSION_ID,
            "");

        jsonObject.put("cmd", "genAliPayOrder");
        jsonObject.put("sessionId", sessionId);
        jsonObject.put("appId", AppConstants.RED_APP_ID);
        jsonObject.put("goodsId", goodsId);

        // The reply is handled the same way as in the WeChat request, with the order string taken
        // from cmdResult.
        String retStr = RedApi.getInstance().execCommand(mCmdHandle, jsonObject.toString());

        // 处理返回值
        if (retStr == null) {
          mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_NETWORK_ERROR);
        } else {
          JSONObject returnJsonObject = new JSONObject(retStr);
          int errCode = returnJsonObject.getInt("errCode");
          if (errCode == 0) {
            mAliPayOrderString = returnJsonObject.getJSONObject("cmdResult").getString("orderString");

            mHandler.sendEmptyMessage(MSG_ID_GET_ALIPAY_ORDER_STRING_SUCCESS);
          } else if (errCode == -12) {
            mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_ALREADY_VIP);
          } else {
            mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
        mHandler.sendEmptyMessage(MSG_ID_CMD_FAIL_UNKNOWN_ERROR);
      }
    });
    mGetAliPayOrderInfoCmdThread.start();
  }

  /**
   * Builds a PayReq from the server's prepay id, sign and nonce plus the timestamp taken at tap
   * time, using the fixed package value "Sign=WXPay". checkArgs and sendReq results are only
   * logged; the payment outcome is not handled in this method.
   */
  private void startWeChatPay(String sign, String prepayId) {
    IWXAPI wxapi = WXAPIFactory.createWXAPI(this, AppConstants.WEAPP_ID);

    PayReq req = new PayReq();
    req.appId = AppConstants.WEAPP_ID;
    req.partnerId = AppConstants.WEPAY_PARTNER_ID;
    req.prepayId = prepayId;
    req.packageValue = "Sign=WXPay";
    req.nonceStr = mWechatPayNonceStr;
    req.timeStamp = mWechatPayTimestamp;
    req.sign = sign;

    boolean checkArgsRet = req.checkArgs();
    boolean sendReqRet = wxapi.sendReq(req);
    Log.d("xiao", "checkArgsRet:" + checkArgsRet);
    Log.d("xiao", "sendReqRet:" + sendReqRet);
  }

  /**
   * 支付宝支付业务
   */
  private void startAliPay(String orderInfo) {
    // payV2 blocks until the Alipay flow returns, so it runs on its own thread. Its result map
    // comes back through mHandler as MSG_ID_ALI_PAY_RESULT.
    Runnable payRunnable = () -> {
      PayTask alipay = new PayTask(this);
      Map<String, String> result = alipay.payV2(orderInfo, true);
      Log.i("msp", result.toString());

      Message msg = new Message();
      msg.what = MSG_ID_ALI_PAY_RESULT;
      msg.obj = result;
      mHandler.sendMessage(msg);
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * Builds the string by picking from 62 letters and digits. Math.round(Math.random() * 61) yields
   * an index from 0 to 61, so every pick falls inside str; a length of 16 gives a 16-character
   * nonce.
   */
  private String getRandomString(int length) {
    String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < length; i++) {
      int number = (int) Math.round(Math.random() * 61);
      buf.append(str.charAt(number));
    }
    return buf.toString();
  }

  private String getTimeStamp() {
    // Returns whole seconds since the epoch plus 28800 as a decimal string. For example, 5000 ms
    // gives 5 + 28800 = "28805".
    long temp = System.currentTimeMillis() / 1000 + 28800;
    return temp + "";
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow closes the screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
