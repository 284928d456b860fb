/*
 * Keeps session state for the whole process in public static fields and restores it from saved
 * preferences when the process starts. onCreate initialises Fresco, reads the telephony device id
 * and publishes the instance through app. It then reads the saved ip and login flag. Only when the
 * saved flag is the string "true" are the account and company fields loaded; otherwise they stay
 * null. Other classes read and overwrite these statics directly, so a value set later lasts only
 * until the process ends unless it is also written to preferences.
 */
package com.privelin.dzfp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.privelin.dzfp.help.PreferenceUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {
    public static String ip;
    /**
     * Held as the string "true" or "false" to match the isLogin preference value. onCreate
     * compares it with equals, so it must not become null.
     */
    public static String isLogin = "false";
    /**
     * Set to true only when a non-empty ip preference is found at startup.
     */
    public static boolean saveIp = false;

    public static boolean haveLogin;
    public static boolean chose = false;

    public static MyApplication app = null;
    public static String athID; // 用户凭证
    public static String type; // 登陆类型
    public static String bz; // 姓名
    public static String id;// 登录id
    public static String username; // 账号
    public static String userId; // 用户
    public static boolean mustUp = false;
    public static boolean index = false;
    public static String grusername; // 姓名
    public static String grmail; // 邮箱
    public static String grdh; // 电话
    public static String gryhid; // id

    public static String qyyh; // 银行
    public static String qyxxrzdj_id; // id
    public static String qydz; // 地址
    public static String qydh; // 电话
    public static String qyusername; // 姓名
    public static String qymail; // 邮箱
    public static String qyyhid;
    public static String nsrsbh; // 识别位
    public static String qyyhzh; // 银行账号
    public static String qymc; // 公司名称

    public static String DEVICE_ID;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        DEVICE_ID = tm.getDeviceId();
        app = this;
        // s only guards the reassignment below. An absent or empty preference leaves isLogin at
        // its "false" default, so the equals check never sees null.
        String s = PreferenceUtils.getPrefString(this, "isLogin", null);
        ip = PreferenceUtils.getPrefString(this, "ip", null);
        if (!TextUtils.isEmpty(ip)) {
            saveIp = true;
        }
        if (!TextUtils.isEmpty(s)) {
            isLogin = PreferenceUtils.getPrefString(this, "isLogin", null);
        }
        if (isLogin.equals("true")) {
            haveLogin = true;
            athID = PreferenceUtils.getPrefString(this, "athID", null);
            qydz = PreferenceUtils.getPrefString(this, "qydz", null);
            qyxxrzdj_id = PreferenceUtils.getPrefString(this, "qyxxrzdj_id", null);
            qyyh = PreferenceUtils.getPrefString(this, "qyyh", null);

            // The name is read from the preference key zsxm, not from a key called bz.
            bz = PreferenceUtils.getPrefString(this, "zsxm", null);
            type = PreferenceUtils.getPrefString(this, "type", null);
            grusername = PreferenceUtils.getPrefString(this, "grusername", null);
            grmail = PreferenceUtils.getPrefString(this, "grmail", null);
            grdh = PreferenceUtils.getPrefString(this, "grdh", null);
            gryhid = PreferenceUtils.getPrefString(this, "gryhid", null);

            qyusername = PreferenceUtils.getPrefString(this, "qyusername", null);
            qymail = PreferenceUtils.getPrefString(this, "qymail", null);
            qydh = PreferenceUtils.getPrefString(this, "qydh", null);
            qyyhid = PreferenceUtils.getPrefString(this, "qyyhid", null);
            nsrsbh = PreferenceUtils.getPrefString(this, "nsrsbh", null);
            qyyhzh = PreferenceUtils.getPrefString(this, "qyyhzh", null);
            qymc = PreferenceUtils.getPrefString(this, "qymc", null);

            id = PreferenceUtils.getPrefString(this, "id", null);
            username = PreferenceUtils.getPrefString(this, "username", null);
            userId = PreferenceUtils.getPrefString(this, "userId", null);
        } else {
            haveLogin = false;
        }
        isNetworkConnected(app);
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it returns
     * the active network's isAvailable flag, so a network that is active but unavailable also
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

}
