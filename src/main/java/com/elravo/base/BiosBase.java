package com.elravo.base;

import android.app.Application;
import android.content.Context;

import com.elravo.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * Statics shared by the whole plug-in. The backend addresses and the MiPush ids are settings of
 * the host app, set before AppHookProxy.onCreate runs.
 */
public class BiosBase {
    public static String _pre_auth_addr = "";
    public static String _acc_auth_addr = "";
    /** "appid|appkey"; empty means MiPush is not set up. */
    public static String _mipush_paras = "";

    public static Logger Log = new Logger("uni", "bios");

    protected static Application _app = null;
    private static final Random _rand = new Random();
    private static final String RCHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static int GetIRand() {
        return _rand.nextInt(Integer.MAX_VALUE);
    }

    public static String GetRStr(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) sb.append(RCHARS.charAt(_rand.nextInt(RCHARS.length())));
        return sb.toString();
    }

    public static String GetMd5(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public static Application GetApp() {
        return _app;
    }

    public static Context AppContext() {
        return _app;
    }
}
