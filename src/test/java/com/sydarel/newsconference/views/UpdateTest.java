package com.sydarel.newsconference.views;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update: the APK the version info names is downloaded from the server and installed only when signed like this app. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    public static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /** The APK the stub's download host serves; a test that installs it gives the app its signer. */
    public static final String SERVED_APK = "stubs/com/sydarel/stubserver/data/newsconference-1.1.0.apk";

    @Rule
    public StubServerRule mServer = new StubServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowDownloadManager mDownloads = shadowOf((DownloadManager) mApp.getSystemService(Context.DOWNLOAD_SERVICE));

    /** Taps the download button of the launcher's update dialog (the one shown after previous). */
    private static AlertDialog tapDownload(AlertDialog previous) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * The device's part, which Robolectric does not run: DownloadManager fetches the request's URI into
     * its destination, marks it done and broadcasts so; the package parser reads the archive's signer
     * (Robolectric's parser cannot collect certificates, so the JVM's jar verifier reads it here).
     */
    public static String deviceDownloads(Application app, long id) throws Exception {
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id));
        byte[] apk;
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            apk = in.readAllBytes();
        }
        String path = request.getDestination().getPath();
        Files.write(Paths.get(path), apk);
        request.setTotalSize(apk.length);
        request.setBytesSoFar(apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(path, 0);
        archive.signatures = new Signature[]{signer(path)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, archive);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return path;
    }

    public static Signature signer(String apk) throws Exception {
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();   // verifies the entry against the signature
            }
            return new Signature(manifest.getCertificates()[0].getEncoded());
        }
    }

    /** The installer intent started since the last look, if any. */
    public static Intent startedInstaller(Application app) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) return intent;
        }
        return null;
    }

    public static void installedSignedBy(Application app, Signature signature) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
    }

    @Test
    public void theApkIsDownloadedAndInstalledOnlyWhenSignedLikeThisApp() throws Exception {
        // without storage access the tap asks for it and downloads nothing; the grant starts the download
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = tapDownload(null);
        assertEquals(0, mDownloads.getRequestCount());
        assertEquals(10102, shadowOf(launcher).getLastRequestedPermission().requestCode);
        shadowOf(mApp).grantPermissions(STORAGE);
        launcher.onRequestPermissionsResult(10102, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(mServer.server.url() + "/downloads.example/apk/newsconference-1.1.0.apk",
                shadowOf(mDownloads.getRequest(0)).getUri().toString());

        // the installed app is signed by another key: refused, no installer
        installedSignedBy(mApp, new Signature(new byte[]{1, 2, 3}));
        deviceDownloads(mApp, 0);
        assertEquals(launcher.getString(R.string.download_state_error), ((TextView) dialog.findViewById(R.id.status)).getText().toString());
        assertNull(startedInstaller(mApp));

        // the same key: the installer gets the APK through the FileProvider
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        tapDownload(dialog);
        installedSignedBy(mApp, signer(shadowOf(mDownloads.getRequest(1)).getDestination().getPath()));
        String apk = deviceDownloads(mApp, 1);
        Intent install = startedInstaller(mApp);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.sydarel.newsconference.fileprovider/external_files/Download/newsconference-1.1.0.apk", install.getData().toString());
        assertTrue(second.isFinishing());
    }

    @Test
    public void aDownloadThatPausesStillCompletesAndInstalls() throws Exception {
        shadowOf(mApp).grantPermissions(STORAGE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog dialog = tapDownload(null);
        // waiting for the network: the download goes on, it has not failed
        shadowOf(mDownloads.getRequest(0)).setStatus(DownloadManager.STATUS_PAUSED);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(launcher.getString(R.string.download_state_loading), ((TextView) dialog.findViewById(R.id.status)).getText().toString());

        installedSignedBy(mApp, signer(SERVED_APK));
        deviceDownloads(mApp, 0);
        assertNotNull(startedInstaller(mApp));
    }
}
