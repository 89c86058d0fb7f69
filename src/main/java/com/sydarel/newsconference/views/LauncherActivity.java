/*
 * Runs the launch screen: it fades in splash images, fetches an optional remote background, and
 * asks the server whether a newer build is required. Without a required update, a delayed runnable
 * opens either the tips screen or the main screen once at least three seconds have passed since
 * creation. With one, a non-cancelable dialog offers to download the APK, asks for storage
 * permission, shows progress through the listener, checks the signature and hands the file to the
 * system installer. Every exit path goes through nextActivity, which first removes any pending
 * runnable so only one navigation is queued.
 */
package com.sydarel.newsconference.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.entity.VersionInfo;
import com.sydarel.newsconference.entity.http.resp.ImageObjResponseEntity;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;
import java.util.Arrays;

import org.lorvidor.library.http.core.cache.SharedPreferencesCache;
import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.toolbox.DownloadHelper;
import org.lorvidor.library.toolbox.Permission;

@NBSInstrumented
public class LauncherActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;
    private Handler mHandler = new Handler();

    /**
     * Minimum splash time in milliseconds; nextActivity waits for the rest of it, and twice this
     * after a download failure.
     */
    private static final long DELAY = 3 * 1000;
    private long mStartTime;
    private int mCurrentSignInType = 0;
    private String mApkFileName;
    /**
     * Once true, the dialog's positive button stops retrying and just continues to the next
     * screen.
     */
    private boolean mIsDownloadError;

    private View mParentView;
    private TextView mStateView;
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;
    private SimpleDraweeView mImageView;
    private ImageView mDefaultImage;
    private ImageView mContentImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity closes at once,
        // skipping the splash, version check and navigation.
        int intentFlags = getIntent().getFlags();
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            // The tracing end call must also run on this early-return path so each start call is
            // paired.
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        } else {
            mDefaultImage = (ImageView) findViewById(R.id.show_tran);
            mImageView = (SimpleDraweeView) findViewById(R.id.splash_image);
            mContentImage = (ImageView) findViewById(R.id.translate_view);
            // Start of the splash timer that nextActivity measures against.
            mStartTime = System.currentTimeMillis();
            ViewCompat.animate(mDefaultImage)
                    .alpha(1f).setDuration(1000)
                    .setInterpolator(new DecelerateInterpolator()).start();
            ViewCompat.animate(mContentImage)
                    .alpha(1f).setDuration(1000)
                    .setInterpolator(new DecelerateInterpolator()).start();
            ViewCompat.animate(findViewById(R.id.translate_bottom))
                    .setInterpolator(new AnticipateOvershootInterpolator())
                    .scaleY(1).start();
            setLauncherBackground();
            checkVersion();
            UserService.getInstance();
            NBSAppInstrumentation.activityCreateEndIns();
        }
    }

    /**
     * Reads a cached flag that defaults to true, so the tips screen is chosen until something
     * stores false.
     */
    public boolean checkNeedTips(){
        return (boolean) SharedPreferencesCache.get(getApplicationContext(),"APP_USER_TIPS",true);
    }

    private void setLauncherBackground() {
        HttpHelper.getLauncherBackground(new Listener<ImageObjResponseEntity>() {
            @Override
            public void onResponse(boolean isCache, ImageObjResponseEntity response) {
                // Only code 0 counts as success; otherwise, and on error, the bundled default
                // images stay visible.
                if (response != null && response.getCode() == 0 ) {
                    String url = response.getData().getUrl();
                    mImageView.setImageURI(url);
                    mImageView.setVisibility(View.VISIBLE);
                    mDefaultImage.setVisibility(View.GONE);
                    mContentImage.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(int statusCode, String message) {
            }
        });
    }

    private void checkVersion() {
        HttpHelper.version(new Listener<VersionInfo>() {
            @Override
            public void onError(int statusCode, String message) {
                nextActivity();
            }

            @Override
            public void onResponse(boolean isCache, VersionInfo response) {
                // The update dialog needs a response, an update the App check deems necessary, and
                // a non-empty APK name, since the download URL is built from that name; anything
                // else, including a failed request, proceeds to the next screen.
                if (response != null
                        && App.isVersionUpdateNecessary(
                        LauncherActivity.this, response)
                        && !TextUtils.isEmpty(response
                        .getApkName())) {
                    showUpdateDialog(response);
                } else {
                    nextActivity();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Removing the pending runnable keeps a queued navigation from opening another screen
        // after the user has backed out.
        clearMessage();
        super.onBackPressed();
    }

    private void clearMessage() {
        mHandler.removeCallbacks(mNextRunnable);
    }

    /**
     * The tips branch leaves this activity running; only the main-screen branch finishes it.
     */
    private Runnable mNextRunnable = () -> {
        if(checkNeedTips()) {
            UserTipsActivity.start(LauncherActivity.this);
        }else {
            MainActivity.main(LauncherActivity.this);
            ActivityCompat.finishAfterTransition(LauncherActivity.this);
        }
    };

    private void nextActivity() {
        nextActivity(false);
    }

    /**
     * Example: if the version reply arrives 1,200 ms after onCreate, the delay is 3,000 - 1,200 =
     * 1,800 ms; at 4,000 ms the difference exceeds DELAY and the delay is 0; on error it is always
     * 6,000 ms. Clearing first means repeated calls replace the queued runnable instead of adding
     * another.
     */
    private void nextActivity(boolean error) {
        clearMessage();
        long diff = System.currentTimeMillis() - mStartTime;
        long delay;
        if (!error) {
            delay = DELAY - diff;
            if (diff > DELAY) {
                delay = 0;
            }
        } else {
            delay = DELAY * 2;
        }
        mHandler.postDelayed(mNextRunnable, delay);
    }

    protected void showUpdateDialog(VersionInfo info) {
        // Reset so a fresh dialog starts in download mode, not continue mode.
        mIsDownloadError = false;
        String title = info.getTitle();
        if (TextUtils.isEmpty(title)) title = getString(R.string.dialog_version_title);
        String msg = info.getDesc();
        if (TextUtils.isEmpty(msg)) msg = getString(R.string.dialog_version_message);
        // Stored for attemptDownload, which can also be reached later from the permission
        // callback.
        mApkFileName = info.getApkName();

        View view = View.inflate(this, R.layout.view_dialog_progress, null);
        mParentView = view.findViewById(R.id.parent);
        mStateView = (TextView) view.findViewById(R.id.status);
        mProgressTextView = (TextView) view.findViewById(R.id.text_progress);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        titleView.setText(title);
        message.setText(msg);
        // The positive button gets a null listener here and is rewired after show(), because
        // getButton only returns the button once the dialog is shown, and a listener set directly
        // on the button stops the dialog from dismissing itself, so progress can be displayed
        // inside it. Cancel proceeds with the normal splash delay, and setCancelable(false) leaves
        // the two buttons as the only way out.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_submit, null)
                .setNegativeButton(R.string.dialog_button_cancel,
                        (di, which) -> {
                            nextActivity();
                            di.dismiss();
                        }).setCancelable(false)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                handleUpdateClick(dialog, v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Handle the click event
     *
     * @param dialog {@link AlertDialog}
     * @param view   Source view
     */
    final void handleUpdateClick(AlertDialog dialog, View view) {
        // After a failed or cancelled download, a second press leaves the dialog and continues.
        if (mIsDownloadError) {
            nextActivity();
            dialog.dismiss();
        } else {
            // The download starts here only when request returns true; otherwise the storage case
            // in onRequestPermissionsResult starts it once the grant arrives.
            if (new Permission.Builder()
                    .setPermissions(Permission.Type.Storage)
                    .builder()
                    .request(this)) {
                attemptDownload();
            }
        }
    }

    private void addProgress() {
        mParentView.setVisibility(View.VISIBLE);
    }

    /**
     * Start download the APK
     */
    private void attemptDownload() {
        if (TextUtils.isEmpty(mApkFileName)) return;
        addProgress();
        // A 0 of 100 starting state; onProgressChanged replaces the maximum with the real size in
        // kilobytes.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mStateView.setText(R.string.download_state_loading);
        mStateView.setTextColor(Color.GREEN);
        mProgressTextView.setText(getString(R.string.dialog_progress_text, 0));
        String url = HttpHelper.url("http://downloads.example/apk/" + mApkFileName);
        DownloadHelper.create(this)
                .download(url, true, mOnProgressChangeListener);
    }

    /**
     * Returns true only when the archive declares this app's package name and its signature array
     * equals the installed one element by element in the same order. An unreadable archive, an
     * empty array on either side or a missing package gives false.
     */
    public static boolean isSignedLikeThisApp(Context context, String file) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(file, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void attemptInstall(String file, Uri uri) {
        File apkFile = new File(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(file)) {
            // From Android N on, a file URI cannot be passed to another app, so a content URI from
            // the FileProvider authority is used and read access is granted to the installer
            // package and the intent. Below N a plain file URI works. With an empty path, the URI
            // passed in by the download callback is used as given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this,
                        "com.sydarel.newsconference.fileprovider",
                        apkFile);
                grantUriPermission("com.google.android.packageinstaller", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkFile);
            }
        }
        intent.setDataAndType(uri,
                "application/vnd.android.package-archive");
        startActivity(intent);
        // The download helper is released and the launcher finished right after the installer
        // starts, so this screen does not continue to navigate.
        DownloadHelper.create(LauncherActivity.this).release();
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Updates the dialog's progress views while the APK downloads
     */
    private DownloadHelper.OnProgressChangeListener mOnProgressChangeListener = new DownloadHelper.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(int id, long total, long current) {
            if (mProgressBar == null) return;
            // Sizes are shown in kilobytes, so 52,428,800 bytes gives a maximum of 51,200;
            // dividing first keeps ordinary APK sizes within int.
            mProgressBar.setMax((int) (total / 1024L));
            mProgressBar.setProgress((int) (current / 1024L));
            // Percent as a whole number: 26,214,400 of 52,428,800 bytes gives 50; 0 while the size
            // is not known (no row yet or an empty file gives 0 bytes).
            String text = getString(R.string.dialog_progress_text, total > 0 ? current * 100 / total : 0);
            mProgressTextView.setText(text);
        }

        @Override
        public void onComplete(String file, Uri uri) {
            // Only a non-empty path whose archive passes the signature check is installed; any
            // other result is handled as a failed download.
            if (!TextUtils.isEmpty(file) && isSignedLikeThisApp(LauncherActivity.this, file)) {
                mIsDownloadError = false;
                attemptInstall(file, uri);
                if (mStateView != null) {
                    mStateView.setText(R.string.download_state_success);
                    mStateView.setTextColor(Color.GREEN);
                }
            } else {
                // Calling onError next repeats nextActivity(true), which is harmless because each
                // call removes the runnable queued before it.
                nextActivity(true);
                mIsDownloadError = true;
                onError();
            }
        }

        @Override
        public void onError() {
            if (mStateView != null) {
                mStateView.setText(R.string.download_state_error);
                mStateView.setTextColor(Color.RED);
            }
            // Failure and cancellation both queue navigation with the doubled delay and switch the
            // positive button to continue mode.
            nextActivity(true);
            mIsDownloadError = true;
        }

        @Override
        public void onCancel() {
            if (mStateView != null) {
                mStateView.setText(R.string.download_state_cancel);
                mStateView.setTextColor(Color.RED);
            }
            nextActivity(true);
            mIsDownloadError = true;
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(
                requestCode, permissions, grantResults
        );
        switch (requestCode) {
            // Only the storage request code is handled; a grant with a known APK name restarts the
            // download.
            case Permission.REQUEST_PERMISSIONS_STORAGE:
                // An empty result array, as when the request is interrupted, counts as not
                // granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!TextUtils.isEmpty(mApkFileName)) {
                        attemptDownload();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key to the tracing agent, then returns the superclass result unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // The begin and end calls bracket super so the traced span covers the framework restart
        // work; onResume and onStart follow the same pattern.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported before super runs, with no closing call.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
