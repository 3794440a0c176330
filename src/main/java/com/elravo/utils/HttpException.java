package com.elravo.utils;

/**
 * errorcode is the HTTP status of a non-2xx reply, or -1 when the request could not be made.
 */
public class HttpException extends Exception {

    private final int errorcode;

    public HttpException(int errorcode, String msg) {
        super(msg);
        this.errorcode = errorcode;
    }

    public int getErrorcode() { return errorcode; }
}
