/*
 * Shows an AboutFragment as its single screen and acts as the multi-result listener that, on a
 * positive answer, asks for external-storage write permission before downloading an APK. The
 * permission request goes through PermissionManager, and the system's permission result is
 * forwarded back to that same manager.
 */
package com.valvato.app.rosegal.view.activity.account;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.c.log.Logger;
import com.valvato.app.rosegal.listener.OnMultiResultListener;
import com.valvato.app.rosegal.util.AppUtil;
import com.valvato.app.rosegal.view.activity.base.FragmentActivity;
import com.valvato.app.rosegal.view.fragments.account.AboutFragment;
import com.valvato.library.permission.PermissionCallback;
import com.valvato.library.permission.PermissionManager;
import com.valvato.library.permission.PermissionResult;

import java.util.Arrays;

public class AboutActivity extends FragmentActivity implements OnMultiResultListener {

    @Override
    public Fragment createFragment() {
        return new AboutFragment();
    }

    /**
     * Index 3 of values is read only once permission is granted, and it is passed as a string to
     * AppUtil.downloadApk. So values must hold at least four entries, or the grant callback
     * throws.
     */
    @Override
    public void onMultiResult(int requestCode, final Object[] values) {
        Logger.verbose("Update_APP","AboutActivity,you clicked positive button>>>values:"+Arrays.toString(values));
        PermissionManager.getInstance().requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void onGranted() {
                //获取权限成功，执行下载
                AppUtil.downloadApk(AboutActivity.this, String.valueOf(values[3]));
            }

            // Denial and not-found both do nothing, so the download simply does not start and the
            // user gets no message.
            @Override
            public void onDenied(PermissionResult result, String[] granted) {

            }

            @Override
            public void onNotFound(String[] notFound) {

            }
        }); }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base activity handles the result first, and then PermissionManager receives the same
        // arrays so it can act on the request made in onMultiResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(this,permissions,grantResults);
    }
}
