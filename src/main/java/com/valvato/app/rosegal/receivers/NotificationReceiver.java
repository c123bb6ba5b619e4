/*
 * Handles taps on pushed notifications. When a network is available it opens the app with the
 * tapped notification's data URI. If the app's process is in the foreground or visible, it starts
 * MainActivity directly; otherwise it uses the launch intent of the hard-coded package. Without a
 * usable network the tap is ignored.
 */
package com.valvato.app.rosegal.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.c.log.Logger;
import com.valvato.app.rosegal.view.activity.system.MainActivity;

import java.util.List;

/**
 * 点击通知栏按钮，跳转到app
 */
public class NotificationReceiver extends BroadcastReceiver {


    @Override

    public void onReceive(Context context, Intent intent) {
        Logger.debug("NotificationReceiver", "app 跳转>>>>>");
        //判断联网
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        // With no active network, or one that is not available, the method ends here and nothing
        // is launched.
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {

            Uri uri = intent.getData();
            Logger.debug("NotificationReceiver", "app 跳转>>>>uri:" + uri);
            if (isAppProcessAlive(context)) {
                Logger.debug("NotificationReceiver", "the app process is Alive");
                Intent intentMain = new Intent(context, MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                // activity.
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentMain.setData(uri);
                context.startActivity(intentMain);
            } else {
                Logger.debug("NotificationReceiver", "the app process is dead");
                Intent intentMain = context.getPackageManager().getLaunchIntentForPackage("com.valvato.app.rosewholesale");
                // RESET_TASK_IF_NEEDED lets an existing task for the app be brought back to its
                // launcher state before the URI is handled.
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intentMain.setData(uri);
                context.startActivity(intentMain);
            }
        }
    }


    /**
     * app的进程是否存活
     */
    public static boolean isAppProcessAlive(Context context) {
        // Counts the app as alive only if a process named exactly like the hard-coded package has
        // foreground or visible importance. A background or cached process gives false, and so
        // does a null process list.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        boolean isAppRunning = false;
        String packageName = "com.valvato.app.rosewholesale";
        if (null != list) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(packageName) && (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
                    isAppRunning = true;
                }
            }
        }
        return isAppRunning;
    }
}
