/*
 * Wraps android.util.Log with a fixed tag and a name prefix: new Logger("App", "Net").warn("x")
 * logs "Net: x" under the tag "App".
 */
package com.elravo.utils;

import android.util.Log;

/**
 * android.util.Log under one tag, each message prefixed by the logger's name.
 */
public class Logger {

    private final String _tag;
    private final String _name;

    public Logger(String tag, String name) {
        _tag = tag;
        _name = name;
    }

    public void debug(String msg) { Log.d(_tag, _name + ": " + msg); }

    public void warn(String msg) { Log.w(_tag, _name + ": " + msg); }

    public void error(String msg) { Log.e(_tag, _name + ": " + msg); }

    /**
     * Passes the throwable to Log.e so its stack trace is logged too.
     */
    public void error(String msg, Throwable e) { Log.e(_tag, _name + ": " + msg, e); }
}
