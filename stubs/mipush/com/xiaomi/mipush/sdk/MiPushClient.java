// Stand-in for the MiPush SDK client: records the registration, account and alias it is given;
// tests read them back through the getters.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ACCOUNT = "set-account";
    public static final String COMMAND_SET_ALIAS = "set-alias";

    private static int _register_count = 0;
    private static String _app_id = null, _app_key = null, _account = null, _alias = null;

    /**
     * Only records the call; the real client registers with the push service and answers through
     * PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        _register_count++;
        _app_id = appId;
        _app_key = appKey;
    }

    public static void setUserAccount(Context context, String account, String category) {
        _account = account;
    }

    public static void setAlias(Context context, String alias, String category) {
        _alias = alias;
    }

    public static int getRegisterCount() { return _register_count; }

    public static String getAppId() { return _app_id; }

    public static String getAppKey() { return _app_key; }

    public static String getUserAccount() { return _account; }

    public static String getAlias() { return _alias; }
}
