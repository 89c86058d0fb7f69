/*
 * Runs the settings screen, which offers a text size choice, the cache size and a way to clear it,
 * an about link, and an app update check that can download and install a new package. updateUI
 * writes the stored text size, the package version name and the cache folder size into the three
 * EditView rows, and it runs again after each text size change. The update path runs from
 * checkVersion to showUpdateDialog, which keeps the package name in mApkFileName. It continues to
 * attemptDownload once storage permission is there, either directly or through
 * onRequestPermissionsResult, and then to the progress listener, which installs the file only when
 * its signature matches the app's. mProgressDialog is shared by the download steps and onDestroy.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.VersionInfo;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.view.EditView;
import com.sydarel.newsconference.views.LauncherActivity;

import java.io.File;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.toolbox.DownloadHelper;
import org.lorvidor.library.toolbox.Permission;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Starts this screen with a scene-transition bundle made from the given shared views.
     */
    public static void settings(Activity activity, View... views) {
        Bundle bundle = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity,
                new Intent(activity, SettingsActivity.class), bundle);
    }

    private EditView mClearCacheView;
    private EditView mTextSize;
    private EditView mVersionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_settings);

        mClearCacheView = (EditView) findViewById(R.id.clear_cache);
        mClearCacheView.setOnClickListener(v -> clearCache());

        findViewById(R.id.settings_action_about).setOnClickListener(v -> AboutActivity.about(this, v));

        mTextSize = (EditView) findViewById(R.id.text_settings);
        mTextSize.setOnClickListener(v -> showTextSettingsDialog());

        mVersionView = (EditView) findViewById(R.id.new_version);
        mVersionView.setOnClickListener(v -> checkVersion());

        updateUI();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            ActivityCompat.finishAfterTransition(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateUI() {
        // The stored position indexes the text_size string array, so it must stay within that
        // array's bounds; the dialog below only stores indexes taken from the same array.
        mTextSize.setValue(getResources().getStringArray(R.array.text_size)[Storage.getTextSizePos()]);

        PackageManager manager = getPackageManager();
        // A missing package name only leaves the version row unset; the error is printed and the
        // rest of updateUI still runs.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            mVersionView.setValue(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        File cache = getCacheDir();
        if (cache.exists() && cache.isDirectory()) {
            // Bytes become KB and then MB by integer division. For example, 3,500,000 bytes give
            // 3417 KB and 3 MB, shown as "3 MB", while 500,000 bytes give 488 KB and 0 MB, shown
            // as "488 KB".
            long size = getFolderSize(cache) / 1024;
            long mb = size / 1024;

            mClearCacheView.setValue(mb > 0 ? mb + " MB" : size + " KB");
        }

    }

    /**
     * Empties the cache folder and sets the row to "0 kb" without measuring again, so the label
     * does not take into account files that were not deleted.
     */
    private void clearCache() {
        File cache = getCacheDir();
        if (cache.exists() && cache.isDirectory()) {
            deleteFiles(cache);
            mClearCacheView.setValue("0 kb");
        }
    }

    /**
     * Sums file lengths recursively through subfolders; a folder whose listFiles returns null
     * counts as zero.
     */
    private long getFolderSize(File folder) {
        long size = 0L;
        File[] files = folder.listFiles();
        if (files == null) {
            return 0L;
        }
        for (File file : files) {
            if (file.exists() && file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Deletes every plain file at any depth and recurses into everything else; the folders
     * themselves are kept, and the result of each delete is not checked.
     */
    private void deleteFiles(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.exists() && f.isFile()) {
                f.delete();
            } else {
                deleteFiles(f);
            }
        }
    }

    /**
     * The stored position is preselected. Choosing an item closes the dialog, stores that index
     * and refreshes the rows so the new label appears at once, while Cancel changes nothing.
     */
    protected void showTextSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_text_settings)
                .setSingleChoiceItems(getResources().getStringArray(R.array.text_size),
                        Storage.getTextSizePos(), (dialog, which) -> {
                            dialog.dismiss();
                            Storage.setTextSizePos(which);
                            updateUI();
                        })
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    private void checkVersion() {
        HttpHelper.version(new Listener<VersionInfo>() {
            @Override
            public void onResponse(boolean status, VersionInfo info) {
                // The update dialog is offered only when version info came back, App reports that
                // an update is needed, and the info names a package file; any other response shows
                // the toast instead.
                if (null != info &&
                        App.isVersionUpdateNecessary(SettingsActivity.this, info) &&
                        !TextUtils.isEmpty(info.getApkName())) {
                    showUpdateDialog(info);
                } else {
                    Toast.makeText(SettingsActivity.this, R.string.settings_warning_version_about, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int status, String msg) {

            }

        });
    }

    /**
     * A blank title or description falls back to string resources. The package name is kept in a
     * field so the download can still start after a permission prompt, and the dialog can only be
     * closed with its buttons.
     */
    protected void showUpdateDialog(VersionInfo info) {
        String title = info.getTitle();
        title = TextUtils.isEmpty(title) ? getString(R.string.dialog_version_title) : title;
        String desc = info.getDesc();
        desc = TextUtils.isEmpty(desc) ? getString(R.string.dialog_version_message) : desc;
        mApkFileName = info.getApkName();
        new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(R.string.dialog_button_submit, (dialog, which) -> {
                    final Permission permission = new Permission.Builder()
                            .setPermissions(Permission.Type.Storage).builder();
                    // The download starts here only when request returns true; otherwise it is
                    // started from onRequestPermissionsResult once the grant arrives.
                    if (permission.request(this)) {
                        attemptDownload();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    private String mApkFileName;
    private ProgressDialog mProgressDialog;

    private void attemptDownload() {
        // Without a package name no URL can be formed, so nothing is shown or fetched.
        if (TextUtils.isEmpty(mApkFileName)) {
            return;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The starting maximum of 100 is replaced by the first progress callback, which sets the
        // maximum from the real size.
        mProgressDialog.setMax(100);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgress(0);
        mProgressDialog.setTitle("Update App");
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        // The package name is appended to a fixed download base and passed through HttpHelper.url;
        // all callbacks go to the listener field below.
        String url = HttpHelper.url("http://downloads.example/apk/" + mApkFileName);
        DownloadHelper.create(this).download(url, true, mOnProgressChangeListener);
    }

    private DownloadHelper.OnProgressChangeListener mOnProgressChangeListener =
            new DownloadHelper.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(int id, long total, long progress) {
                    if (null == mProgressDialog) {
                        return;
                    }
                    // Both values are scaled to KB so that large byte counts fit into an int. For
                    // example, a total of 5,242,880 bytes with 1,048,576 received gives a maximum
                    // of 5120 and a progress of 1024.
                    mProgressDialog.setMax((int) (total / 1024));
                    mProgressDialog.setProgress((int) (progress / 1024));
                }

                @Override
                public void onComplete(String apkName, Uri apkUri) {
                    // The null checks cover callbacks that arrive when no progress dialog has been
                    // created.
                    if (null != mProgressDialog) {
                        mProgressDialog.setTitle("COMPLETED");
                        mProgressDialog.dismiss();
                    }
                    // Installed only when signed like this app, as the launcher's update is.
                    if (!TextUtils.isEmpty(apkName) && LauncherActivity.isSignedLikeThisApp(SettingsActivity.this, apkName)) {
                        attemptInstall(apkName, apkUri);
                    } else {
                        Toast.makeText(SettingsActivity.this, "下载失败...", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onError() {
                    if (null != mProgressDialog) {
                        mProgressDialog.setMessage("ERROR.");
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onCancel() {
                    if (null != mProgressDialog) {
                        mProgressDialog.setMessage("CANCEL.");
                        mProgressDialog.dismiss();
                    }
                }
            };

    private void attemptInstall(String apkName, Uri apkUri) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(apkName)) {
            // apkName is used as a file path, and a FileProvider or file URI is built from it;
            // when the name is empty, the URI handed over by the download stays in use.
            File file = new File(apkName);
            // From Android N on, the installer must receive a content URI
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(this, "com.sydarel.newsconference.fileprovider", file);
                // The read grant goes to the installer package named here, and the intent also
                // carries the read-grant flag.
                grantUriPermission("com.google.android.packageinstaller", apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(file);
            }

        }
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(install);
        // The download helper is released only after the install screen has been started.
        DownloadHelper.create(this).release();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed is dismissed here so it does not
        // outlive its window.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request counts, and only its first result is checked; the stored
        // package name must still be set for the download to start again.
        if (Permission.REQUEST_PERMISSIONS_STORAGE == requestCode
                && grantResults.length > 0
                && PackageManager.PERMISSION_GRANTED == grantResults[0]
                && !TextUtils.isEmpty(mApkFileName)) {
            attemptDownload();
        }
    }
}
