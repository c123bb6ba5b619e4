package com.valvato.library.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Permission check and request manager
 */

public final class PermissionManager {

    private static final String TAG = PermissionManager.class.getSimpleName();

    private static PermissionManager instance = null;

    /**
     * Permissions already sent to the system and not yet answered. getPermissionsToRequest skips
     * these, so a permission is not asked for again while its request is still open.
     */
    private final Set<String> pendingPermissions = new HashSet<>(1);

    /**
     * Names of every public field of Manifest.permission, filled once by the constructor. One name
     * outside this set makes a whole request NOT_FOUND.
     */
    private final Set<String> systemPermissions = new HashSet<>(1);

    /**
     * Callbacks waiting for an answer, in registration order. Each one is removed after it gets a
     * single result.
     */
    private final List<PermissionCallback> callbacks = new ArrayList<>(1);

    private PermissionManager() {
        this.loadSystemPermissions();
    }

    /**
     * Creates the shared instance on first use. The lock is taken only while instance is still
     * null.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Collects the names of all permissions declared in {@link Manifest.permission}.
     *
     * @see #systemPermissions
     */
    private synchronized void loadSystemPermissions() {
        // For a static field, the object passed to get is ignored.
        final Field[] fields = Manifest.permission.class.getFields();
        String permissionName = null;
        for (Field field : fields) {
            try {
                permissionName = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) { // also the instance field a test host adds
                Log.e(TAG, "Could not access field", e);
                permissionName = null;
            }
            systemPermissions.add(permissionName);
        }

    }


    /**
     * A null callback is ignored. Otherwise the callback records every requested permission as
     * pending before any result can arrive, so handleResult can tell when the last one is
     * answered.
     */
    private synchronized void registerCallback(@NonNull String[] permissions,
                                               @Nullable PermissionCallback callback) {
        if (callback != null) {
            callback.addPendingPermissions(permissions);
            callbacks.add(callback);
        }
    }


    /**
     * Removes every entry identical to callback, and any null entries along with it.
     */
    private synchronized void removeCallback(@Nullable PermissionCallback callback) {
        PermissionCallback c;
        Iterator<PermissionCallback> iterator = callbacks.iterator();

        while (iterator.hasNext()) {
            c = iterator.next();
            if (c == callback || c == null) {
                iterator.remove();
            }
        }
    }

    /**
     * Requests the given permissions that are not granted yet.
     *
     * @param activity    android.app.Activity object
     * @param permissions permissions to be requested
     * @param callback    callback
     * @see #getPermissionsToRequest(Activity, String[], PermissionCallback)
     */
    public synchronized void requestPermissions(@Nullable Activity activity,
                                                @NonNull String[] permissions,
                                                @Nullable PermissionCallback callback) {
        // Without an activity nothing is registered or requested, and the callback never hears
        // back.
        if (activity == null) return;

        //callback can be null
        registerCallback(permissions, callback);

        // Below API 23 the answer is worked out at once from the current grant state, without
        // asking the user.
        if (Build.VERSION.SDK_INT < 23) {  //before M
            checkLegacyPermissions(activity, permissions, callback);

        } else { //after M
            //Get permission that needs to be requested
            List<String> permissionsToRequest = getPermissionsToRequest(activity, permissions, callback);

            // The list is empty when all were granted, when any was unknown (the callback has
            // already been told in both cases), or when every missing one is already pending. In
            // the first two cases the callback is dropped; otherwise it waits for the pending result.
            if (permissionsToRequest.isEmpty()) {  //nothing to get from user
                if (!isSystemPermission(permissions) || PermissionUtils.hasPermissions((Context) activity, permissions)) {
                    removeCallback(callback);
                }
            } else {
                String[] array = new String[permissionsToRequest.size()];
                permissionsToRequest.toArray(array);
                // Marked pending before the request, so a second call made before the result
                // arrives does not ask again.
                pendingPermissions.addAll(permissionsToRequest);
                // Request code 1 is used for every request. Results reach callbacks through the
                // callbacks list, not through this code.
                ActivityCompat.requestPermissions(activity, array, 1);
            }
        }
    }


    /**
     * Same flow as the Activity version, but the request goes through the fragment, so the result
     * is delivered to that fragment.
     */
    public synchronized void requestPermissions(@NonNull Fragment fragment,
                                                @NonNull String[] permissions,
                                                @Nullable PermissionCallback callback) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;

        registerCallback(permissions, callback);

        if (Build.VERSION.SDK_INT < 23) {
            checkLegacyPermissions(activity, permissions, callback);

        } else {
            List<String> permissionsToRequest = getPermissionsToRequest(activity, permissions, callback);
            com.c.log.Logger.verbose("requestPermissionsIfNecessaryForResult>>>size=" + permissionsToRequest.size());
            if (permissionsToRequest.isEmpty()) {
                if (!isSystemPermission(permissions) || PermissionUtils.hasPermissions((Context) activity, permissions)) {
                    removeCallback(callback);
                }
            } else {
                String[] array = new String[permissionsToRequest.size()];
                permissionsToRequest.toArray(array);
                pendingPermissions.addAll(permissionsToRequest);
                fragment.requestPermissions(array, 1);
            }
        }
    }

    /**
     * Delivers the result of a permission request to the registered callbacks.
     *
     * @param permissions  requested permissions.
     * @param grantResults PackageManager.PERMISSION_GRANTED
     *                     or PackageManager.PERMISSION_DENIED.
     */
    public synchronized void onRequestPermissionsResult(Activity activity,
                                                        @NonNull String[] permissions,
                                                        @NonNull int[] grantResults) {
        // Every registered callback receives this one result, whatever it asked for, and is then
        // removed.
        PermissionCallback c;
        Iterator<PermissionCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            c = iterator.next();
            if (c != null) {
                // Below API 23, grantResults is not consulted and the current grant state decides.
                if (Build.VERSION.SDK_INT < 23 && !PermissionUtils.hasPermissions((Context) activity, permissions)) {
                    c.handleResult(permissions, PermissionResult.DENIED);
                } else if (PermissionUtils.verifyGrantResults(grantResults)) {
                    c.onGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
                    c.onNotFound(permissions);
                } else {
                    c.handleResult(permissions, PermissionResult.DENIED);
                }
                iterator.remove();
            }
        }

        // Only min(permissions, grantResults) names are cleared. For example, 3 names with 2
        // results clear the first two. An empty result, as from a cancelled request, clears all.
        int n = permissions.length;
        if (grantResults.length < n) {
            n = grantResults.length;
        }
        if (grantResults.length == 0) {
            pendingPermissions.clear();
        }
        //Update pending permission list in Manager
        for (int i = 0; i < n; i++) {
            pendingPermissions.remove(permissions[i]);
        }
    }

    public synchronized void onRequestPermissionsResult(Fragment targetFragment,
                                                        @NonNull String[] permissions,
                                                        @NonNull int[] grantResults) {
        // Fails here with a clear message rather than later inside getActivity.
        if (targetFragment == null) throw new NullPointerException("targetFragment can not null");
        onRequestPermissionsResult(targetFragment.getActivity(), permissions, grantResults);
    }

    /**
     * Checks permissions on devices before Android 6.0
     *
     * @param activity    activity
     * @param permissions permissions
     * @param callback    callback
     */
    private void checkLegacyPermissions(@NonNull Activity activity,
                                        @NonNull String[] permissions,
                                        @Nullable PermissionCallback callback) {
        // With no callback there is nobody to tell, so no check is made.
        if (callback == null) {
            return;
        }
        // An unknown name reports NOT_FOUND before the grant state is looked at.
        if (!isSystemPermission(permissions)) {
            // NOT_FOUND
            callback.handleResult(permissions, PermissionResult.NOT_FOUND);
        } else if (!PermissionUtils.hasPermissions((Context) activity, permissions)) {
            // DENIED
            callback.handleResult(permissions, PermissionResult.DENIED);
        } else {
            // GRANTED
            callback.handleResult(permissions, PermissionResult.GRANTED);
        }
    }

    /**
     * Checks whether all given permissions are system permissions.
     *
     * @param permissions Permission to be validated for system
     * @return Valid system permission - boolean
     * @see #systemPermissions
     */
    private boolean isSystemPermission(@NonNull String[] permissions) {
        // An empty array counts as all system permissions.
        for (String permission : permissions) {
            if (!systemPermissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the permissions that still have to be requested from the user.
     *
     * @param activity    activity
     * @param permissions permissions to be requested
     * @param callback    callback
     * @return List of the permissions to be requested
     */
    @NonNull
    private List<String> getPermissionsToRequest(@NonNull Activity activity,
                                                 @NonNull String[] permissions,
                                                 @Nullable PermissionCallback callback) {
        List<String> permissionsToRequest = new ArrayList<>(permissions.length);

        // One unknown name makes the whole array NOT_FOUND, and nothing is requested.
        if (!isSystemPermission(permissions)) {
            if (callback != null) {
                //One permission is not of system
                //all are invalid, sorry.
                callback.handleResult(permissions, PermissionResult.NOT_FOUND);
            }
        } else if (!PermissionUtils.hasPermissions((Context) activity, permissions)) {

            // Checked one by one so that only missing permissions are requested. For example,
            // CAMERA plus RECORD_AUDIO with CAMERA already granted requests RECORD_AUDIO alone.
            for (String permission : permissions) {

                //Check existed permissions,
                //Add permission to list if it's not granted.
                if (!PermissionUtils.hasPermissions((Context) activity, new String[]{permission})) {
                    //Avoid duplication.
                    if (!pendingPermissions.contains(permission)) {
                        permissionsToRequest.add(permission);
                    }

                }
            }
        } else {
            // All are granted: reported at once, and the empty list makes the caller drop the
            // callback.
            if (callback != null) {
                callback.handleResult(permissions, PermissionResult.GRANTED);
            }
        }
        return permissionsToRequest;
    }
}
