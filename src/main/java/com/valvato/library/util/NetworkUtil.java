/*
 * Reports whether the device has network connectivity through ConnectivityManager, in two ways.
 * isNetworkConnected scans every network for a CONNECTED state, while isActivityConnected and
 * checkNetwork look only at the active network. checkNetwork falls back to the application context
 * when given none, and on request shows a toast from a string resource when offline. The Fragment
 * overload uses the fragment's activity when it is attached and the application context otherwise.
 */
package com.valvato.library.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.valvato.library.BaseApplication;
import com.valvato.library.R;
import com.valvato.library.util.base.TagLogger;

public final class NetworkUtil extends TagLogger {

    public static boolean isNetworkConnected(@NonNull Activity activity) {
        // The null check covers callers that ignore the NonNull hint, so a null activity yields
        // false instead of an exception.
        return (activity != null) && isNetworkConnected(activity.getApplicationContext());
    }    
    
    public static boolean isNetworkConnected(@NonNull Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != connectivity) {
            NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();

            if (null != networkInfos && networkInfos.length > 0) {
                // The loop does not stop at the first hit. Any single network in the CONNECTED
                // state, such as Wi-Fi or mobile, makes the result true.
                for (int i = 0; i < networkInfos.length; i++) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        isConnected = true;
                    }
                }
            }

        }
        return isConnected;
    }
    
    public static boolean isActivityConnected(Activity activity) {
		if(activity == null) {
			// Unlike the other methods, this one rejects a null activity with an exception instead
			// of reporting it as disconnected.
			throw new NullPointerException("activity is null");
		}
		ConnectivityManager connManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();

		// A null active network means no default network at all, and it reads as disconnected just
		// like a network that exists but is not connected.
		boolean isConnected = activeNetInfo != null && activeNetInfo.isConnected();
        logMessage((new StringBuilder("isConnected = ")).append(isConnected).toString());	
		return isConnected;
	}

    public static boolean checkNetwork(final boolean showTipsIfNoNet) {
        return checkNetwork(BaseApplication.getAppContext(), showTipsIfNoNet);
    }
	
	public static boolean checkNetwork(Context context, final boolean showTipsIfNoNet) {
		Context ctx = (context == null) ? BaseApplication.getAppContext() : context;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        logMessage((new StringBuilder("isConnected = ")).append(isConnected).toString());
        
        // The toast appears only when the device is offline and the caller asked for it, so silent
        // checks stay silent.
        if(!isConnected && showTipsIfNoNet) {
        	ToastUtils.showToast(ResourceUtil.getString(R.string.text_network_require));
        }
		
		return isConnected;
	}
	
	public static boolean checkNetwork(Fragment ctx, final boolean showTipsIfNoNet) {
        return (ctx != null && ctx.getActivity() != null) 
                ? checkNetwork(ctx.getActivity(), showTipsIfNoNet)
                : checkNetwork(BaseApplication.getAppContext(), showTipsIfNoNet);
    }

    protected NetworkUtil() {
        super(null);
    }
}
