/*
 * Shared keys for the app: SDK ids, the course codes the book table filters by, the book types
 * passed to the catalog screen, and the names under which the Red login is saved in
 * SharedPreferences.
 */
package com.zenvevik.homeworkgaozhong;

/**
 * Constants shared by the app. The app ids and the partner id are placeholders, not real keys.
 */
public class AppConstants {
    /**
     * QQ_APP_ID, BUGLY_APP_ID and RED_APP_ID are read by MyApplication when it sets up the SDKs,
     * and RED_APP_ID goes into every Red command as appId.
     */
    public static final String WEAPP_ID = "wx_placeholder_app_id";
    public static final String WEPAY_PARTNER_ID = "placeholder_partner_id";
    public static final String QQ_APP_ID = "placeholder_qq_app_id";
    public static final String BUGLY_APP_ID = "placeholder_bugly_app_id";
    public static final String RED_APP_ID = "placeholder_red_app_id";

    // 课程类型, the course names the server knows
    public static final String COURSE_TYPE_SHUXUE = "SHUXUE";
    /**
     * Each course code is also the first column of the BOOKS table in ExerciseKeyBooksFragment,
     * which filters by it with an exact, case-sensitive match.
     */
    public static final String COURSE_TYPE_HUAXUE = "HUAXUE";
    public static final String COURSE_TYPE_WULI = "WULI";
    public static final String COURSE_TYPE_SHENGWU = "SHENGWU";
    public static final String COURSE_TYPE_YINGYU = "YINGYU";
    public static final String COURSE_TYPE_YUWEN = "YUWEN";

    // 书籍类型
    public static final int BOOK_TYPE_FORMULA = 0;
    /**
     * Sent as the BOOK_TYPE extra; ContentsActivity picks its title from it and treats any other
     * value, or a missing extra, as an exercise key book.
     */
    public static final int BOOK_TYPE_KAODIAN = 1;
    public static final int BOOK_TYPE_EXERCISE_KEY = 2;

    // 登录信息 SharedPreferences
    public static final String SP_LOGIN_INFO_NAME = "login_info";
    /**
     * MyApplication.loginToRed writes the session id, avatar URL, nick name and VIP level under
     * these keys after a successful Red login.
     */
    public static final String SP_LOGIN_INFO_RED_SESSION_ID = "red_session_id";
    public static final String SP_LOGIN_INFO_RED_HEAD_IMG_URL = "red_head_img_url";
    public static final String SP_LOGIN_INFO_RED_NICK_NAME = "red_nick_name";
    public static final String SP_LOGIN_INFO_RED_VIP_LEVEL = "red_vip_level";
    public static final String SP_LOGIN_INFO_RED_VIP_PRICE = "red_vip_price";
    public static final String SP_LOGIN_INFO_RED_SVIP_PRICE = "red_svip_price";
}
