/*
 * Static helpers for runtime permission requests: they check whether permissions are already
 * granted, whether a request's result array granted all of them, and whether a rationale should
 * come first. Each loop returns at the first entry that decides the answer.
 */
package com.valvato.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

final class PermissionUtils {

    private PermissionUtils() {
    }

    /** True when every permission is granted. */
    static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array grants vacuously and returns true, the opposite of verifyGrantResults.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when there are results and all of them are grants. */
    static boolean verifyGrantResults(int[] grantResults) {
        // A null or empty result counts as refusal, so an empty array gives false here but true in
        // hasPermissions.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when a rationale should be shown for any of the permissions. */
    static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        // One permission that needs a rationale is enough; an empty array gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
