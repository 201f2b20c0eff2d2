// Stand-in for libRedSdk.so and the Red server behind RedApi (the maker's SDK and server, not
// served): a Robolectric shadow of RedApi's native methods that answers each command from the data
// file stubs/redsdk/red-server.json, or the file that the system property red.data names. A data
// file that can't be read answers null, as the SDK does when the network is down.
package com.zenvevik.redsdk;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(RedApi.class)
public class ShadowRedApi {
    private static final String VIP_GOODS_ID = "201900000001";
    private static final String SVIP_GOODS_ID = "201900000002";
    /** Sessions opened by qqLogin: session id to QQ open id. */
    private static final Map<String, String> sSessions = new ConcurrentHashMap<>();

    @Implementation
    protected int interruptCommand(int handle) {
        return 0;
    }

    @Implementation
    protected String execCommand(int handle, String jsonParams) {
        JSONObject data;
        try {
            String path = System.getProperty("red.data", "stubs/redsdk/red-server.json");
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
        try {
            JSONObject in = new JSONObject(jsonParams);
            Object result = answer(data, in.getString("cmd"), in);
            JSONObject out = new JSONObject();
            if (result instanceof Integer) {
                out.put("errCode", result);
            } else {
                out.put("errCode", 0);
                out.put("cmdResult", result);
            }
            return out.toString();
        } catch (JSONException e) {
            return "{\"errCode\":-2}";
        }
    }

    /** The command's result object, or its error code. */
    private Object answer(JSONObject data, String cmd, JSONObject in) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        JSONObject prices = data.getJSONObject("prices");
        switch (cmd) {
            case "qqLogin": {
                String openId = in.getString("openId");
                if (!users.has(openId) || in.optString("accessToken").isEmpty()) {
                    return -1;
                }
                String sessionId = UUID.randomUUID().toString();
                sSessions.put(sessionId, openId);
                return userResult(users.getJSONObject(openId)).put("sessionId", sessionId);
            }
            case "userInfo": {
                JSONObject user = sessionUser(data, in);
                return user == null ? (Object) (-1) : userResult(user);
            }
            case "getVipPrice":
                return new JSONObject().put("vip", prices.getInt("vip")).put("svip", prices.getInt("svip"));
            case "getVideoList": {
                JSONObject videos = data.getJSONObject("videos");
                String course = in.getString("course");
                return videos.has(course) ? new JSONObject().put("course", videos.getJSONArray(course)) : (Object) (-1);
            }
            case "getCatalog": {
                JSONObject catalogs = data.getJSONObject("catalogs");
                String bookId = in.getString("bookId");
                return catalogs.has(bookId) ? new JSONObject().put("catalog", catalogs.getJSONArray(bookId)) : (Object) (-1);
            }
            case "genWeChatPrePayId":
            case "genAliPayOrder": {
                JSONObject user = sessionUser(data, in);
                String goodsId = in.getString("goodsId");
                int level = VIP_GOODS_ID.equals(goodsId) ? 1 : SVIP_GOODS_ID.equals(goodsId) ? 2 : 0;
                if (user == null) {
                    return -1;
                } else if (level == 0) {
                    return -3;
                } else if (user.getInt("vipLevel") >= level) {
                    return -12;
                }
                String orderNo = digest(in.getString("sessionId") + goodsId + in.optString("timestamp"));
                if (cmd.equals("genAliPayOrder")) {
                    int cents = prices.getInt(level == 1 ? "vip" : "svip");
                    return new JSONObject().put("orderString", "app_id=" + in.getString("appId")
                            + "&out_trade_no=" + orderNo + "&goods_id=" + goodsId
                            + "&total_amount=" + String.format("%d.%02d", cents / 100, cents % 100));
                }
                String nonceStr = in.getString("nonce_str");
                String prepayId = "wx" + orderNo.substring(0, 28);
                return new JSONObject().put("prepay_id", prepayId).put("nonce_str", nonceStr)
                        .put("sign", digest(prepayId + nonceStr + in.getString("timestamp")).toUpperCase());
            }
            default:
                return -2;
        }
    }

    private JSONObject sessionUser(JSONObject data, JSONObject in) throws JSONException {
        String sessionId = in.optString("sessionId");
        String openId = sSessions.containsKey(sessionId) ? sSessions.get(sessionId)
                : data.getJSONObject("sessions").optString(sessionId, null);
        return openId == null ? null : data.getJSONObject("users").optJSONObject(openId);
    }

    private static JSONObject userResult(JSONObject user) throws JSONException {
        return new JSONObject().put("avatar", user.getString("avatar"))
                .put("nickName", user.getString("nickName")).put("vipLevel", user.getInt("vipLevel"));
    }

    private static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
