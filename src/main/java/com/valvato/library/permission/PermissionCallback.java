package com.valvato.library.permission;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Permissions request callback
 */

public abstract class PermissionCallback {
    private static final String TAG = PermissionCallback.class.getSimpleName();

    /**
     * Permissions this callback still waits for. Filled by addPendingPermissions at registration
     * and drained by handleResult.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Every user-facing method is posted to the main thread, whichever thread delivers the result.
     */
    private Looper mainLooper = Looper.getMainLooper();

    /**
     * All given permissions are granted
     */
    public abstract void onGranted();

    /**
     * Some permission has been denied
     *
     * @param result      request result
     * @param permissions permissions of the request
     */
    public abstract void onDenied(PermissionResult result, String[] permissions);

    /**
     * The request was not granted and no rationale should be shown for it
     *
     * @param permissions permissions of the request.
     */
    public abstract void onNotFound(String[] permissions);

    /**
     * Callback is invoked when permissions is not found on this device
     * If returned true, onGranted() is triggered when all granted,
     * If returned false, onDenied() will be triggered immediately
     * <p>
     * Developer should NOT invoke this method, and it's only for Manager.
     *
     * @param permissions permissions to be checked
     * @return true(default) or false
     */
    public synchronized boolean onNotFoundChecked(String[] permissions) {
        Log.d(TAG, "Permission not found: " + permissions);
        return true;
    }

    /**
     * Method is responsible for handling permissions request result
     * <p>
     * This method should ONLY be used internal,
     * developers should NOT overwrite or invoke it.
     *
     * @param permissions permission to be checked
     * @param result      Request result
     * @return true or false
     */
    @CallSuper
    protected final synchronized boolean handleResult(@NonNull final String[] permissions,
                                                      final PermissionResult result) {
        for (String permission : permissions) {
            if (this.pendingPermissions.contains(permission)) {
                this.pendingPermissions.remove(permission);
            }
        }

        // GRANTED calls onGranted only once nothing is pending. For example, with A and B
        // registered, a GRANTED result for A alone posts nothing and returns false.
        if (result == PermissionResult.GRANTED) {
            //Ensure all given permission are checked
            if (this.pendingPermissions.isEmpty()) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onGranted();
                    }
                });

                return true;
            }

        } else if (result == PermissionResult.DENIED) {
            // DENIED is reported at once, whatever is still pending.
            new Handler(mainLooper).post(new Runnable() {
                @Override
                public void run() {
                    onDenied(result, permissions);
                }
            });

            return true;
        } else if (result == PermissionResult.NOT_FOUND) {
            // onNotFoundChecked decides. False turns NOT_FOUND into onDenied, and true (the
            // default) treats it like GRANTED.
            if (!onNotFoundChecked(permissions)) {
                new Handler(mainLooper).post(new Runnable() {
                    @Override
                    public void run() {
                        onDenied(result, permissions);
                    }
                });

                return true;
            } else {
                //Ensure all given permission are checked
                if (this.pendingPermissions.isEmpty()) {
                    new Handler(mainLooper).post(new Runnable() {
                        @Override
                        public void run() {
                            onGranted();
                        }
                    });

                    return true;
                }
            }
        }
        // False means nothing was posted.
        return false;
    }


    /**
     * Add pending permissions to callback.
     *
     * @param permissions The permission to be added
     */
    @CallSuper
    protected final synchronized void addPendingPermissions(@NonNull String[] permissions) {
        // Being a set, a permission added twice is kept once.
        Collections.addAll(this.pendingPermissions, permissions);
    }

}
