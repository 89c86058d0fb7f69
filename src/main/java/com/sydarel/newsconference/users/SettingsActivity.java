/*
 * Runs the settings screen. onCreate makes this activity the click listener for each row and fills
 * in their values through refreshSettings. refreshSettings reads the text size and notify flag
 * from TextSizeSettings, the installed version name and the size of the cache directory. Tapping
 * the version row asks NewsApi for version info. When an update is judged necessary, a
 * download-complete receiver is registered and a dialog offers the download. The download is
 * queued with DownloadManager once storage permission passes, either straight from the dialog or
 * later in onRequestPermissionsResult through latestVersion. When the broadcast for the stored
 * downloadId arrives, the APK goes to the installer only if its package name and signatures match
 * the running app.
 */
package com.sydarel.newsconference.users;

import com.sydarel.newsconference.toolbox.http.HttpHelper;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.sydarel.lib.http.Response;
import com.sydarel.library.tools.Permission;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.views.user.settings.AboutActivity;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.VersionInfo;
import com.sydarel.newsconference.toolbox.widget.view.EditView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;

/**
 * 设置界面
 * 
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

  private TextView              aboutView;
  private EditView              cacheSizeView;
  private EditView              textSizeView;
  private EditView              versionView;
  private Switch                notifySwitch;
  /**
   * Holds the info behind the last update dialog so the permission callback can still find the APK
   * name after the system prompt.
   */
  private VersionInfo           latestVersion;
  private IntentFilter          downloadFilter;
  private BroadcastReceiver     downloadReceiver;
  /**
   * Id returned by DownloadManager.enqueue for the latest update download; the receiver ignores
   * completions with any other id. It stays 0 until a download is queued.
   */
  private long                  downloadId;

  /**
   * Limits the download to Wi-Fi, saves it under the APK name in the app's external Downloads
   * directory and keeps a notification visible through completion; the returned id is what callers
   * store in downloadId.
   */
  private long downloadApk(Context aContext, String aApkFileName) {
    
    String apkName = aApkFileName;
    String url = HttpHelper.url("http://downloads.example/apk/" + apkName);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setDestinationInExternalFilesDir(aContext, Environment.DIRECTORY_DOWNLOADS, apkName);
    request.setTitle(aContext.getResources().getString(R.string.app_name));
    request.setDescription("版本更新");
    request.setMimeType("application/vnd.android.package-archive");
    DownloadManager manger = (DownloadManager) aContext.getSystemService(DOWNLOAD_SERVICE);
    return manger.enqueue(request);
  }

  /**
   * Accepts the archive only if it parses, carries this app's package name, has at least one
   * signature and its signature array equals the installed one element by element; an unparsable
   * file, another package or a failed lookup all give false.
   */
  private boolean isSignedLikeThisApp(String aApkPath) {

    PackageManager vPm = getPackageManager();
    PackageInfo vArchive = vPm.getPackageArchiveInfo(aApkPath, PackageManager.GET_SIGNATURES);
    if (vArchive == null || !getPackageName().equals(vArchive.packageName)) {
      return false;
    }
    try {
      PackageInfo vInstalled = vPm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      return vArchive.signatures != null && vArchive.signatures.length > 0
          && Arrays.equals(vArchive.signatures, vInstalled.signatures);
    }
    catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Sums file lengths recursively; a path whose listing is null counts as 0 bytes.
   */
  private long getDirectorySize(File aDir) {

    File[] files = aDir.listFiles();
    long size = 0;
    if (files == null) {
      return size;
    }
    for (File aFile : files) {
      if (aFile.exists() && aFile.isDirectory()) {
        size += getDirectorySize(aFile);
      }
      else {
        size += aFile.length();
      }
    }
    return size;
  }

  /**
   * 启动设置界面
   * 
   * @param aContext 上下文
   */
  public static void start(Activity aContext) {

    Intent vIntent = new Intent(aContext, SettingsActivity.class);
    aContext.startActivity(vIntent);
  }

  /**
   * Deletes files only, recursing into subdirectories but leaving the directories themselves in
   * place; a null listing is skipped silently.
   */
  private void clearDirectory(File aDirectory) {

    File[] files = aDirectory.listFiles();
    if (files == null) {
      return;
    }
    for (File aFile : files) {
      if (aFile.exists() && aFile.isDirectory()) {
        clearDirectory(aFile);
      }
      else {
        aFile.delete();
      }
    }
  }

  private void refreshSettings() {

    // The stored index picks the label from the same R.array.text_size that the choice dialog
    // shows, so it must stay within that array's bounds.
    String textSizeValue = getResources().getStringArray(R.array.text_size)[TextSizeSettings.getTextSizeIndex()];
    textSizeView.setValue(textSizeValue);
    notifySwitch.setChecked(TextSizeSettings.isNotifyEnabled());
    // 版本号
    PackageManager vSpm = getPackageManager();
    try {
      PackageInfo vPi = vSpm.getPackageInfo(getPackageName(), 0);
      String vVersion = vPi.versionName;
      versionView.setValue(vVersion);
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    File vFileCache = getCacheDir();
    // 计算缓存
    if (vFileCache.exists() && vFileCache.isDirectory()) {
      // Integer division truncates: 3,500,000 bytes gives 3417 KB and then 3 MB, shown as "3 MB";
      // 500,000 bytes gives 488 KB and 0 MB, so "488 KB" is shown.
      long vCacheSize = getDirectorySize(vFileCache) / 1024;
      long vCacheSizeM = vCacheSize / 1024;
      String vCache = vCacheSizeM > 0 ? vCacheSizeM + " MB" : vCacheSize + " KB";
      cacheSizeView.setValue(vCache);
    }
  }

  private void checkVersion() {

    // A null result or an error ends silently, with no message to the user.
    NewsApi.getVersionInfo(new Response.Listener() {

      public void onVersionInfo(VersionInfo aVersionInfo) {

        if (aVersionInfo == null) {
          return;
        }
        App.log(aVersionInfo.toString());
        if (App.isVersionUpdateNecessary(SettingsActivity.this, aVersionInfo)) {
          // Registering before the dialog ensures the receiver exists before any download from it
          // can complete.
          registerDownloadReceiver();
          showUpdateDialog(aVersionInfo);
        }
        else {
          Toast.makeText(SettingsActivity.this, "您的版本已经是最新了", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onError(String aError) {
      }

      @Override
      public void onResponse(Object aResponse) {

        onVersionInfo((VersionInfo) aResponse);
      }
    });
  }

  private void clearCache() {

    File vFileCache = getCacheDir();
    if (vFileCache.exists() && vFileCache.isDirectory()) {
      clearDirectory(vFileCache);
      // The shown value is reset without recounting, although emptied subdirectories remain.
      cacheSizeView.setValue("0 kb");
    }
  }

  private void registerDownloadReceiver() {

    // One receiver serves every check; it installs the last enqueued download.
    if (downloadReceiver != null) {
      return;
    }
    downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    downloadReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context aContext, Intent aIntent) {

        // A broadcast without the extra is compared as -1.
        long V_id = aIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId == V_id) {
          DownloadManager.Query query = new DownloadManager.Query();
          DownloadManager mgr = (DownloadManager) aContext.getSystemService(Context.DOWNLOAD_SERVICE);
          query.setFilterById(V_id);
          Cursor cursor = mgr.query(query);
          if (cursor.moveToFirst()) {
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            final String filename;
            // From Android N the path is taken from the local URI instead of the local file name
            // column, so both branches end with a file system path or null.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
              filename =
                  TextUtils.isEmpty(uri) ? null : Uri.parse(uri).getPath();
            } else {
              filename = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            }

            if (TextUtils.isEmpty(filename)) {
              return;
            }

            if (TextUtils.isEmpty(uri)) {
              return;
            }

            // Only an archive that passes the package and signature check is opened with the
            // installer; otherwise the finished download is left where it is.
            if (isSignedLikeThisApp(filename)) {
              Intent vIntent = new Intent(Intent.ACTION_VIEW);
              vIntent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
              startActivity(vIntent);
            }
          }
          cursor.close();
        }
      }
    };
    registerReceiver(downloadReceiver, downloadFilter);
  }

  protected void showUpdateDialog(final VersionInfo aInfo) {

    // Stored before the dialog so onRequestPermissionsResult can still reach the APK name if the
    // permission prompt interrupts.
    latestVersion = aInfo;

    new AlertDialog.Builder(this).setTitle("版本升级").setMessage("监测到最新版本，请及时更新！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {

        Permission.PermissionBuilder builder = new Permission.PermissionBuilder();
        Permission permission = builder.setPermissionType(Permission.Type.Storage).setRequestCode(10018).build();
        // When this returns false, the download is left to onRequestPermissionsResult, which
        // handles the same request code 10018.
        if(permission.checkAndRequestPermissions(SettingsActivity.this)) {
          downloadId = downloadApk(SettingsActivity.this, aInfo.getApkName());
        }
        dialog.dismiss();
      }
    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface aDialog, int aWhich) {

        aDialog.dismiss();
      }
    }).show();
  }

  protected void showTextSizeDialog() {

    new AlertDialog.Builder(this).setTitle("文字大小设置").setSingleChoiceItems(getResources().getStringArray(R.array.text_size), TextSizeSettings.getTextSizeIndex(), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface aDialog, int aWhich) {

        aDialog.dismiss();
        // Saving the choice and then calling refreshSettings updates the text size row;
        // refreshSettings also reads the version and the cache size again.
        TextSizeSettings.setTextSizeIndex(aWhich);
        refreshSettings();
      }
    }).setNegativeButton("取消", null).show();
  }

  @Override
  public void onClick(View aV) {

    // Each row's view id routes to its action; the notification switch has its own listener
    // instead.
    int vId = aV.getId();
    switch (vId) {
      case R.id.settings_action_about:
        AboutActivity.about(this);
        break;
      case R.id.clear_cache:
        clearCache();
        break;
      case R.id.new_version:
        checkVersion();
        break;
      case R.id.text_settings:
        showTextSizeDialog();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    GaldeZaProbe.onEvent("设置");
    setContentView(R.layout.activity_settings);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

    ActionBar vActionBar = getSupportActionBar();
    if(vActionBar != null) {
      vActionBar.setElevation(0);
      vActionBar.setDisplayHomeAsUpEnabled(true);
    }
    cacheSizeView = (EditView) findViewById(R.id.clear_cache);
    cacheSizeView.setOnClickListener(this);
    aboutView = (TextView) findViewById(R.id.settings_action_about);
    aboutView.setOnClickListener(this);
    textSizeView = (EditView) findViewById(R.id.text_settings);
    textSizeView.setOnClickListener(this);
    versionView = (EditView) findViewById(R.id.new_version);
    versionView.setOnClickListener(this);
    notifySwitch = (Switch) findViewById(R.id.notify);
    notifySwitch.setVisibility(View.VISIBLE);
    notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Changes are written straight to TextSizeSettings with no confirmation step.
        TextSizeSettings.setNotifyEnabled(isChecked);
      }
    });
    // Runs after every view is found, since it writes into them.
    refreshSettings();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up arrow closes the screen; the item still goes on to the superclass.
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {

    super.onPause();
    // Analytics pause is paired with the onResume call below.
    MobclickAgent.onPause(this);
  }

  @Override
  public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions,
      int[] aGrantResults) {
    switch (aRequestCode) {
      case 10018:
        // Only the first grant result is checked, and latestVersion must already be set by
        // showUpdateDialog.
        if (latestVersion != null && aGrantResults.length > 0 && aGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
          downloadId = downloadApk(SettingsActivity.this, latestVersion.getApkName());
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {

    // The receiver exists only after an update check found a newer version, hence the null check.
    if (downloadReceiver != null) {
      unregisterReceiver(downloadReceiver);
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {

    super.onResume();
    // Pairs with the analytics pause call in onPause.
    MobclickAgent.onResume(this);
  }
}
