/*
 * Receives referrer broadcasts and hands each one to the Google Analytics campaign receiver so
 * attribution is recorded. It then logs the intent's action, data, full text and referrer extra.
 */
package com.valvato.app.rosegal.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.c.log.Logger;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new Analytics receiver is built for each broadcast and called before any logging, so
        // its handling always runs first.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(context, intent);
        String action = intent.getAction();
        Logger.verbose("in  CustomCampaignTrackingReceiver,action-->" + action);
        String dataString = intent.getDataString();
        Logger.verbose("in  CustomCampaignTrackingReceiver,dataString-->" + dataString);
        String intentString = intent.toString();
        Logger.verbose("in  CustomCampaignTrackingReceiver,intent-->" + intentString);
        // When the extra is absent this is null and is logged as null.
        String referrer = intent.getStringExtra("referrer");
        Logger.verbose("in  CustomCampaignTrackingReceiver,referrer-->" + referrer);
    }
}
