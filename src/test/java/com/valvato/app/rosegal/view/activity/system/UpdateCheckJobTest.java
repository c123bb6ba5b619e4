/*
 * Checks under Robolectric that when the stub server reports a newer app version, the main screen
 * shows an update dialog and accepting it queues exactly one download. A download-complete
 * broadcast must then start an install screen only when the downloaded archive carries both this
 * app's package name and its signature. The class setup copies the stub data with a raised version
 * and starts the server on the copy. The dialog helper polls the fragment manager. The completion
 * helper registers archive info for the downloaded path before broadcasting, so the receiver sees
 * whatever package and signature the test chose.
 */
package com.valvato.app.rosegal.view.activity.system;

import static com.valvato.app.rosegal.view.activity.system.StartUpJobTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valvato.app.rosegal.R;
import com.valvato.app.rosegal.view.dialog.VersionUpdateDialogFragment;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {

    /**
     * Written by the class setup; the server runs on this copy, so the stub data file itself stays
     * unchanged.
     */
    private static final String NEWER = "target/update-1.8.json";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void newerVersionOnTheServer() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/shopserver/data.json")));
        // Only the exact text with version 1.7 is replaced; if the stub data spelled the field
        // differently, the copy would still report 1.7.
        Files.write(Paths.get(NEWER), data.replace("\"version\": \"1.7\"", "\"version\": \"1.8\"").getBytes());
        AppHost.startServer(NEWER);
    }

    /**
     * Returns null until the fragment under the update dialog's tag exists and has created its
     * dialog, polling for up to 20 seconds.
     */
    private static AlertDialog updateDialog(MainActivity main) throws InterruptedException {
        return waitFor(() -> {
            DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(VersionUpdateDialogFragment.TAG);
            return f == null || f.getDialog() == null ? null : (AlertDialog) f.getDialog();
        }, 20_000);
    }

    @Test
    public void aNewerVersionAfterTheSplashIsDownloadedAndOnlyThisAppsSignedFileIsInstalled() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch(null, 8_000);
        AlertDialog dialog = updateDialog(main);
        assertNotNull(dialog);
        assertEquals("Faster checkout and bug fixes.", ((TextView) dialog.findViewById(R.id.update_decription_textview)).getText().toString().trim());
        // Granted before the tap that starts the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The supplier never yields a value, so this call only lets 300 ms pass for the app to
        // handle the tap.
        waitFor(() -> null, 300);

        DownloadManager dm = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Exactly one request, so the tap queued the download once.
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        assertEquals("https://app.shop.example/download/shop-1.7.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        // the path the receiver reads: Robolectric's DownloadManager gives every download the same placeholder name
        String file = new File(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME))).getAbsolutePath();

        // Sets the installed app's signature, which each downloaded archive's signature is
        // compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        // Same package but a different signature: no install screen may start.
        complete(id, file, app.getPackageName(), "0c0d");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Matching signature but another package name: also refused.
        complete(id, file, "com.other.app", "0a0b");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Package and signature both match, so the next started activity is the installer view of
        // the downloaded file.
        complete(id, file, app.getPackageName(), "0a0b");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file, install.getData().getPath());
    }

    /**
     * Makes the package manager report the given package and signature for the downloaded path,
     * then broadcasts completion for the download id. It pauses 300 ms so the receiver runs before
     * the caller checks started activities.
     */
    private void complete(long id, String file, String packageName, String signature) throws InterruptedException {
        PackageInfo archive = new PackageInfo();
        archive.packageName = packageName;
        archive.signatures = new Signature[]{new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file, archive);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> null, 300);
    }
}
