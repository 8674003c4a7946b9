/* Stand-in for LeanCloud's com.avos.avoscloud.AVOSCloud (init and SMS code request/verify). */
package com.avos.avoscloud;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import stubs.SmsRecord;

public class AVOSCloud {
    static Context applicationContext;
    static String appId, appKey;
    static boolean debugLog;

    public static void setDebugLogEnabled(boolean enabled) {
        debugLog = enabled;
    }

    public static void initialize(Context ctx, String id, String key) {
        applicationContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = id;
        appKey = key;
    }

    /** Issues a code for the phone, answers the callback, then delivers the code as an SMS to the phone. */
    public static void requestSMSCodeInBackgroud(final String mobile, final RequestMobileCodeCallback cb) {
        final String code = SmsRecord.issue(mobile);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> cb.done(null));
        main.post(() -> deliver(mobile, "【示例平台】您的验证码是" + code + "，10分钟内有效。"));
    }

    public static void verifySMSCodeInBackground(final String code, final String mobile, final AVMobilePhoneVerifyCallback cb) {
        final boolean ok = SmsRecord.verify(mobile, code);
        new Handler(Looper.getMainLooper()).post(() -> cb.done(ok ? null : new AVException(603, "Invalid SMS code.")));
    }

    /** The phone receives the SMS: logged, and put in the content://sms inbox when the device lets it. */
    private static void deliver(String mobile, String body) {
        Log.i("AVOSCloud", "SMS to " + mobile + ": " + body);
        if (applicationContext == null) return;
        try {
            ContentValues v = new ContentValues();
            v.put("address", "106900000000");
            v.put("body", body);
            v.put("date", System.currentTimeMillis());
            v.put("type", 1);
            v.put("read", 0);
            applicationContext.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
            applicationContext.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        } catch (RuntimeException e) {
            Log.w("AVOSCloud", "SMS inbox not writable: " + e);
        }
    }
}
