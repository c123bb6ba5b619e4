/*
 * Turns a push broadcast into a notification. The JSON string in the intent's extras supplies the
 * title, alert text and link, and PushNotifier posts it. Any failure while reading the payload is
 * logged and the message is dropped.
 */
package com.valvato.app.rosegal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.log.Logger;
import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.util.StringUtils;

import org.json.JSONObject;

public class CustomAVBroadcastReceiver extends BroadcastReceiver {

    private PushNotifier pushNotifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("CustomAVBroadcastReceiver>>>Get Broadcat");
        if (null != intent) {
            try {
                // A missing extras bundle or data string, or text that is not JSON, throws here;
                // the catch below logs it and no notification is shown.
                JSONObject json = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
                Logger.verbose("CustomAVBroadcastReceiver>>>Data:" + json);
                String title = json.optString("title");
                // Only the alert is required: getString throws if it is absent, while optString
                // gives an empty title or url. An empty title falls back to the app name.
                String alert = json.getString("alert");
                String uri = json.optString("url");

                showNotification(context, StringUtils.isNullOrEmpty(title) ? context.getString(R.string.app_name) : title, alert, uri);

            } catch (Exception e) {
                Logger.warn("CustomAVBroadcastReceiver", "CustomAVBroadcastReceiver>>>Push message json exception: " + e.getMessage());
            }
        }
    }

    private void showNotification(Context context, String title, String content, String uri) {
        pushNotifier = new PushNotifier(context);
        pushNotifier.show(title, content, uri);
    }
}
