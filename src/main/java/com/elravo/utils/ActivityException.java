package com.elravo.utils;

/**
 * A page or an intent that failed, with the code passed back to JS.
 */
public class ActivityException extends Exception {

    private final int code;

    public ActivityException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() { return code; }
}
