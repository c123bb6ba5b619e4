/*
 * Rejects taps that come too soon after the last accepted one, using one static timestamp that
 * both checks share.
 */
package com.valvato.app.rosegal.util;

public class ClickThrottle {

    private static long lastClickTime;

    /**
     * 距上次点击不足1000ms时视为快速点击
     * @return 是否为快速点击
     */
    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        // A rejected tap leaves lastClickTime unchanged, so after an accepted tap, taps 900 ms and
        // 1100 ms later are rejected and accepted respectively.
        if (time - lastClickTime < 1000L) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }


    /**
     * 距上次点击不足2000ms时视为快速点击
     * @return 是否为快速点击
     */
    public static boolean isRapidTap() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 2000L) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
}
