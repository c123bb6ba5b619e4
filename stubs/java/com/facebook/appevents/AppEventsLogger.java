// Stand-in for the Facebook SDK's AppEventsLogger: accepts the events and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

    /**
     * Unlike the SDK, this records no app activation or session.
     */
    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
    }
}
