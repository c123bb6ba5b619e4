/*
 * Watches connectivity for as long as the service exists. onCreate registers a CONNECTIVITY_ACTION
 * receiver on the application context and onDestroy removes it, so the two calls must stay paired.
 * When no usable network remains, the receiver asks BroadcastSender to broadcast a network error;
 * otherwise it only logs the network type. Binding returns an empty LocalBinder.
 */
package com.valvato.app.rosegal.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.c.log.Logger;
import com.valvato.app.rosegal.util.BroadcastSender;

public class RosegalService extends Service {

    public class LocalBinder extends Binder {


    }

    private LocalBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose("RosegalService", new Object[]{"onCreate()"});
        // The receiver is registered on the application context, so the unregister call in
        // onDestroy must use that same context.
        getApplication().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose("RosegalService", new Object[]{"onDestroy()"});
        getApplication().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.verbose("mark", new Object[]{"网络状态已经改变"});
                ConnectivityManager connectivityManager = (ConnectivityManager) RosegalService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network, or one that is not available, counts as offline. Only
                // then is the error broadcast sent, once for each connectivity change received.
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    String name = activeNetInfo.getTypeName();
                    Logger.verbose("RosegalService", new Object[]{"当前网络名称：" + name});
                } else {
                    Logger.verbose("RosegalService", new Object[]{"===================没有可用网络====================="});
                    BroadcastSender.getInstance().sendNetworkError(context);
                }
            }
        }

    };


}
