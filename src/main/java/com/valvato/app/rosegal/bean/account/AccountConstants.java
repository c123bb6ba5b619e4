/*
 * Holds the static array of activity type URIs requested at sign-in.
 */
package com.valvato.app.rosegal.bean.account;

/**
 * Constants of the Google+ sign-in.
 */
public final class AccountConstants {

    /**
     * App activity types the sign-in asks to write.
     */
    public static final String[] ACTIVITY_TYPES = {
            "http://schemas.google.com/AddActivity",
            "http://schemas.google.com/BuyActivity"
    };

    /**
     * Private, so the class cannot be instantiated.
     */
    private AccountConstants() {
    }
}
