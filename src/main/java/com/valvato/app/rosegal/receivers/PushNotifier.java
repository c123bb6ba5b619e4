/*
 * Builds and posts a custom-layout notification for a push message. show turns the uri string into
 * a broadcast PendingIntent aimed at NotificationReceiver, and postNotification renders the title
 * and text with that intent as the tap action. The context must come from the one-argument
 * constructor.
 */
package com.valvato.app.rosegal.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valvato.app.rosegal.R;

public class PushNotifier {

    private Context context;
    private String tag = PushNotifier.class.getSimpleName();

    public PushNotifier() {
    }

    public PushNotifier(Context context) {
        this.context = context;
    }

    public void show(String title, String message, String uri) {
        try {
            // An empty or null message posts nothing. A uri that parseUri rejects throws, and the
            // exception is only printed.
            if (!TextUtils.isEmpty(message)) {
                Intent nextIntent = Intent.parseUri(uri, 0);
                // setClass keeps the parsed data and extras but routes delivery to
                // NotificationReceiver, which reads the data URI on tap.
                nextIntent.setClass(context, NotificationReceiver.class);
                // The request code is the current time in seconds, so messages shown in different
                // seconds get distinct PendingIntents. Two messages in the same second share one,
                // and FLAG_UPDATE_CURRENT gives it the later intent's extras.
                PendingIntent pendIntent = PendingIntent
                        .getBroadcast(context,
                                (int) (System.currentTimeMillis() / 1000),
                                nextIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                postNotification(context, pendIntent, title, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postNotification(Context context, PendingIntent endIntent, String title, String msg) {
        NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.view_custom_notification);
        rv.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.text, msg);


        android.app.Notification notification = notificationBuilder
                .setContent(rv)
                .setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS | android.app.Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(endIntent)
                .setPriority(android.app.Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_push)
                .build();


        // The id is the post time in milliseconds narrowed to int, so each post normally takes a
        // new slot instead of replacing the previous notification.
        manage.notify((int) notification.when, notification);
    }

}
