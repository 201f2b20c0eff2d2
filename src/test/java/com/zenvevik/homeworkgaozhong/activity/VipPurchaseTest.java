/*
 * Checks the VIP purchase screen and the two profile rows that lead to it, under Robolectric.
 * purchase() logs a user in with a session ID and VIP level, then starts the screen for VIP_TYPE 0
 * or 1. The pay buttons send server requests whose results the tests read from private fields by
 * reflection and from log lines tagged xiao and msp. The error test changes the server answer
 * between taps on the LoadLayout's shown page and expects each tap to repeat the last Alipay
 * request.
 */
package com.zenvevik.homeworkgaozhong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenvevik.homeworkgaozhong.R;
import com.zenvevik.homeworkgaozhong.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest extends TestSupport {

    /**
     * vipType 0 gives the VIP page at ￥12.00 and 1 the SVIP page at ￥36.00; vipLevel sets the
     * level the logged-in user already holds.
     */
    private static VipPurchaseActivity purchase(String sessionId, int vipLevel, int vipType) {
        loggedIn(sessionId, "小明", vipLevel);
        return start(VipPurchaseActivity.class, new Intent().putExtra("VIP_TYPE", vipType));
    }

    /**
     * The toolbar sits two levels under the LoadLayout, so its grandparent is the layout whose
     * state pages the tests read and tap.
     */
    private static ViewGroup loadLayout(VipPurchaseActivity activity) {
        return (ViewGroup) activity.<View>findViewById(R.id.layout_default_toolbar).getParent().getParent();
    }

    /**
     * The generic return of getField lets callers assign the field to String; where inference
     * fails, as inside contains, the caller casts.
     */
    private static String field(VipPurchaseActivity activity, String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    @Test
    public void loggedOutVipRowPromptsToLoginThenShowsLoginDialog() {
        ProfileTabTest.profilePage().getView().findViewById(R.id.layout_purchase_vip).performClick();
        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("登录后才能开通会员"));
        prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertTrue(texts(login.getWindow().getDecorView()).contains("QQ登录"));
        // No activity may start: a logged-out tap only shows the two dialogs.
        assertNull(nextStarted());
    }

    @Test
    public void loggedInRowsOpenPurchaseForTheirTypeAndBackOrEdgeSwipeCloses() {
        loggedIn("session-student", "小明", 0);
        AboutFragment page = ProfileTabTest.profilePage();
        page.getView().findViewById(R.id.layout_purchase_vip).performClick();
        VipPurchaseActivity vip = start(VipPurchaseActivity.class, nextStarted());
        assertTrue(screen(vip).containsAll(Arrays.asList("开通VIP会员，畅享会员特权", "VIP会员", "VIP", "￥12.00")));
        // The excellent-course privilege row stays in the layout but is INVISIBLE, not GONE, for
        // plain VIP, and VISIBLE for SVIP.
        assertEquals(View.INVISIBLE, vip.findViewById(R.id.layout_svip_privilege_excellent_course).getVisibility());
        shadowOf(vip).clickMenuItem(android.R.id.home);
        assertTrue(vip.isFinishing());

        page.getView().findViewById(R.id.layout_purchase_svip).performClick();
        VipPurchaseActivity svip = start(VipPurchaseActivity.class, nextStarted());
        assertTrue(screen(svip).containsAll(Arrays.asList("开通SVIP会员，畅享全部特权", "SVIP会员", "SVIP", "￥36.00")));
        assertEquals(View.VISIBLE, svip.findViewById(R.id.layout_svip_privilege_excellent_course).getVisibility());
        // A rightward swipe starting at x 150 leaves the screen open; one starting at x 5, by the
        // left edge, closes it.
        swipe(svip, 150, 310);
        assertFalse(svip.isFinishing());
        swipe(svip, 5, 200);
        assertTrue(svip.isFinishing());
    }

    /**
     * Sends a down at fromX and an up at toX 50 ms later, both at y 200, with no move events
     * between.
     */
    private static void swipe(VipPurchaseActivity activity, float fromX, float toX) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void weChatPayAsksThePrepayIdAndSendsAPayRequest() throws Exception {
        VipPurchaseActivity activity = purchase("session-student", 0, 0);
        activity.findViewById(R.id.btn_vip_purchase_pay_by_wechat).performClick();
        // The test waits for two lines logged under xiao; the first must report that the pay
        // request passed its argument check.
        waitFor(() -> ShadowLog.getLogsForTag("xiao").size() == 2);
        String timestamp = field(activity, "mWechatPayTimestamp");
        String nonce = field(activity, "mWechatPayNonceStr");
        // Expected prepay ID: wx plus the first 28 hex digits of the MD5 of session ID, goods ID
        // 201900000001 and timestamp, 30 characters in all.
        String prepayId = "wx" + md5("session-student201900000001" + timestamp).substring(0, 28);
        assertEquals(prepayId, field(activity, "mWechatPayPrepayId"));
        assertEquals(16, nonce.length());
        // The sign is the uppercase MD5 of prepay ID, nonce and timestamp joined in that order;
        // another order gives another digest and the match fails.
        assertEquals(md5(prepayId + nonce + timestamp).toUpperCase(), field(activity, "mWechatPaySign"));
        assertEquals("checkArgsRet:true", ShadowLog.getLogsForTag("xiao").get(0).msg);
        assertTrue(texts(loadLayout(activity)).contains("微信支付"));
    }

    /**
     * %032x keeps leading zeros: a digest whose first byte is 0x0a gives 32 digits starting 0a,
     * where BigInteger.toString(16) would drop the zero and give 31.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void aliPayPassesTheOrderToPayTaskAndGetsUnpaidBack() {
        VipPurchaseActivity activity = purchase("session-vip", 1, 1);
        activity.findViewById(R.id.btn_vip_purchase_pay_by_ali).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("msp").isEmpty());
        String order = field(activity, "mAliPayOrderString");
        // Type 1 orders goods 201900000002 at 36.00; PayTask here answers resultStatus 6001 for
        // every order, and that result shows up in the msp log.
        assertTrue(order.contains("goods_id=201900000002") && order.contains("total_amount=36.00"));
        assertTrue(ShadowLog.getLogsForTag("msp").get(0).msg.contains("resultStatus=6001"));
        idle();
    }

    @Test
    public void alreadyVipPromptsAndItsOkClosesTheScreen() {
        // A user at level 2 asking for type 1 gets the already-member prompt instead of a payment.
        VipPurchaseActivity activity = purchase("session-svip", 2, 1);
        activity.findViewById(R.id.btn_vip_purchase_pay_by_wechat).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog prompt = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("您已经是该等级的会员，无需重复开通"));
        prompt.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsShowTheirPagesAndATapRepeatsTheLastRequest() throws Exception {
        VipPurchaseActivity activity = purchase("session-student", 0, 0);
        ViewGroup loadLayout = loadLayout(activity);
        serverDown();
        activity.findViewById(R.id.btn_vip_purchase_pay_by_ali).performClick();
        waitFor(() -> texts(loadLayout).contains("网络连接失败，点击重试"));

        // An answer with empty sessions reaches the server but fails, so the page must switch from
        // network failure to load failure.
        serverData("{\"users\":{},\"prices\":{},\"sessions\":{}}");
        shown(loadLayout).performClick();
        waitFor(() -> texts(loadLayout).contains("加载失败，点击重试"));

        System.clearProperty("red.data");
        // With red.data cleared, the same tap repeats the Alipay request for type 0, goods
        // 201900000001, not a WeChat one.
        shown(loadLayout).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("msp").isEmpty());
        assertTrue(((String) field(activity, "mAliPayOrderString")).contains("goods_id=201900000001"));
    }
}
