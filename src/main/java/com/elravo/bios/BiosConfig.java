/*
 * Holds the silent notification delay and period constants; their units are not stated.
 */
package com.elravo.bios;

public class BiosConfig {
    // 静默通知延迟
    public static final int NOTIFY_DELAY=0;

    // 静默通知周期
    public static final int NOTIFY_PERIOD = 120;

}
