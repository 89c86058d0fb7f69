/*
 * Runs the launch screen: it shows a server-provided splash image, checks for a newer version,
 * loads the column type lists and resumes a saved login, then opens the home screen on the
 * requested tab. Control runs through three message codes on one handler: code 3 starts loading as
 * a 3-second fallback, code 1 is the first readiness check, and code 2 is the final check, which
 * either proceeds or shows a network error and closes. The dataLoaded, loadingStarted and
 * updatePending flags are shared between the network callbacks and these messages. When an update
 * is needed, the dialog, the permission request, the download-complete receiver and the signature
 * comparison decide whether to install the APK or continue to home.
 */
package com.sydarel.newsconference.splash;

import com.sydarel.newsconference.toolbox.http.HttpHelper;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galdeza.lib.analytics.GaldeZaProbe;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.sydarel.lib.http.CacheFile;
import com.sydarel.lib.http.Response;
import com.sydarel.library.tools.Permission;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.ColumnEventIds;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.bean.ImageObj;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.home.HomeActivity;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzTypeAllResponse;
import com.sydarel.newsconference.newhttp.bean.ImageObjResponse;
import com.sydarel.newsconference.newhttp.bean.VersionInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the platform login listener for user lookups and as the plain response listener that
 * receives the User from both login requests.
 */
public class SplashActivity extends Activity implements PlatformActionListener, Response.Listener {
    private SimpleDraweeView splashImage;
    /**
     * Tab to open on the home screen, read from the launching intent's "tabsId" extra, with 0 as
     * the default.
     */
    private int tabIndex;

    /**
     * Readiness state machine driven by message codes 1, 2 and 3. Messages sent with a delay can
     * still arrive after the splash finishes, which is why onDestroy clears them all.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Check after data loading was started, or after the update was skipped
                    if (!dataLoaded) {
                        // If data loading not finished, check again after 3 seconds
                        messageHandler.sendEmptyMessageDelayed(2, 3000);
                    } else if (updatePending) {
                        updatePending = false;
                    } else {
                        startActivity();
                    }
                    break;

                // Reached 6 seconds after loading began: 3 seconds for the first check, plus the
                // 3-second retry scheduled by code 1.
                case 2:
                    // Timer check loading status
                    if (!dataLoaded) {
                        // If data loading not finished, show dialog and exit App
                        showNetworkErrorDialog();
                    } else if (updatePending) {
                        updatePending = false;
                    } else {
                        startActivity();
                    }
                    break;

                // Fallback from onCreate, for when the version check has not answered within 3
                // seconds.
                case 3:
                    // Timer to start loading data
                    startLoadingData();
                    break;
            }
            return true;
        }
    });

    /**
     * Set only when a column-type reply with code "0" is handled, whether it arrives live or is
     * read from the cache.
     */
    private boolean dataLoaded = false;
    /**
     * Guards startLoadingData so that the version-check callback and the code-3 timer start
     * loading only once between them.
     */
    private boolean loadingStarted = false;
    /**
     * Set when the version check finds a required update. The first readiness check that sees it
     * clears it instead of navigating.
     */
    private boolean updatePending = false;
    /**
     * Key of the column-type request. Its hash code is used to look up the cached reply when the
     * request fails.
     */
    private String clazzRequest;
    /**
     * Kept so that onRequestPermissionsResult can start the download after the storage permission
     * is granted.
     */
    private VersionInfo versionInfo;

    private BroadcastReceiver downloadReceiver;
    private IntentFilter downloadFilter;
    /**
     * Id returned by enqueue. The receiver ignores completion broadcasts for any other download.
     * It stays 0 until a download is queued.
     */
    private long downloadId;

    /**
     * Finishing after the launch keeps the splash out of the back stack, so Back from home does
     * not return here.
     */
    private void startActivity() {
        HomeActivity.startWithTab(this, tabIndex);
        finish();
    }

    /**
     * Queues the APK download and returns its DownloadManager id. The download runs only over
     * Wi-Fi and is saved under the app's external Downloads directory using apkName as the file
     * name, which is the path the receiver later reads back.
     */
    private long downloadApk(Context context, String apkName) {
        String newApkUrl = HttpHelper.url("http://downloads.example/apk/" + apkName);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(newApkUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
        request.setTitle(context.getResources().getString(R.string.app_name));
        request.setDescription("版本更新");
        request.setMimeType("application/vnd.android.package-archive");

        //获取下载管理器
        DownloadManager downloadManager= (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        //将下载任务加入下载队列，否则不会进行下载
        return downloadManager.enqueue(request);
    }

    /**
     * Returns true only when the downloaded archive carries this app's package name and the same
     * set of signing certificates as the installed app. Any unreadable archive, missing signature
     * or lookup failure returns false.
     */
    private boolean matchesInstalledPackage(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0
                    || installedSignatures == null || installedSignatures.length == 0) {
                return false;
            }
            // The arrays are cloned before sorting so the PackageInfo arrays stay untouched.
            // Sorting by the char-string form makes the comparison ignore order: an archive signed
            // [s2, s1] matches an installed [s1, s2].
            Signature[] a = archiveSignatures.clone();
            Signature[] b = installedSignatures.clone();
            Arrays.sort(a, (x, y) -> x.toCharsString().compareTo(y.toCharsString()));
            Arrays.sort(b, (x, y) -> x.toCharsString().compareTo(y.toCharsString()));
            return Arrays.equals(a, b);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the column-type request and any saved login, then schedules the first readiness
     * check. The login runs in the background and does not gate navigation; only dataLoaded does.
     */
    private void startLoadingData() {
        if (loadingStarted) {
            return;
        }
        loadingStarted = true;
        // Drops the pending code-3 fallback, since loading has begun another way.
        messageHandler.removeMessages(3);
        requestClazzTypes();

        int accountType = TextSizeSettings.getLoginType();
        String openId = TextSizeSettings.getOpenId();
        // A saved platform login type takes precedence. Otherwise a saved openId is used to log in
        // directly, and with neither set no login starts.
        if (accountType > 0) {
            App.isLoggingIn = true;

            loginWithPlatform(accountType);
        } else if (!TextUtils.isEmpty(openId)) {
            App.isLoggingIn = true;
            String nickName = TextSizeSettings.getNickName();
            NewsApi.loginWithOpenId(openId, nickName, this);
        }

        // Check data loading in 3 seconds again
        messageHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Maps saved login types 1, 2 and 3 to a platform, then fetches the user profile
     * asynchronously. The reply arrives in onComplete, onError or onCancel. Every path that starts
     * no request clears App.isLoggingIn itself.
     */
    private void loginWithPlatform(int accountType) {
        String platformType = null;
        if (accountType == 1) {
            platformType = SinaWeibo.NAME;
        } else if (accountType == 2) {
            platformType = QQ.NAME;
        } else if (accountType == 3) {
            platformType = Wechat.NAME;
        } else {
            App.isLoggingIn = false;
            return;
        }

        Platform platform = ShareSDK.getPlatform(platformType);
        // A lookup is made only with valid stored authorization and a known user id. Otherwise the
        // login is treated as finished with no user.
        if (platform.isAuthValid()) {
            PlatformDb plat = platform.getDb();
            String userId = plat.getUserId();
            if (userId != null) {
                platform.setPlatformActionListener(this);
                platform.showUser(userId);
                return;
            }
        }
        App.isLoggingIn = false;
    }

    /**
     * Merges the server's default and full column lists with the user's saved arrangement. Null
     * replies and codes other than "0" are ignored, which leaves dataLoaded false so the timers
     * can still report a network error.
     */
    private void handleClazzTypeResponse(ClazzTypeAllResponse response) {
        if (response == null) {
            return;
        }

        if (!"0".equals(response.getCode())) {
            return;
        }

        dataLoaded = true;
        App.defaultTypes = response.getDefaultType().getData();

        // tempAdd starts as defaults plus all types. Later it is reduced to the server types the
        // user does not have yet.
        List<ClazzType> tempAdd = new ArrayList<>();
        tempAdd.addAll(App.defaultTypes);

        List<ClazzType> allTypes = response.getAllType().getData();
        tempAdd.addAll(allTypes);

        App.userTypes = TextSizeSettings.getUserTypes();
        App.moreTypes = TextSizeSettings.getMoreTypes();

        // First run, with nothing saved: the user gets the defaults, every other type goes to
        // "more", and both lists are saved.
        if (App.userTypes == null) {
            App.userTypes = new ArrayList<>();
            App.userTypes.addAll(App.defaultTypes);
            App.moreTypes = new ArrayList<>();
            App.moreTypes.addAll(allTypes);
            TextSizeSettings.saveUserTypes(App.userTypes);
            TextSizeSettings.saveMoreTypes(App.moreTypes);
        } else {
            // Example: defaults [A], all [B,C], saved user [A,X,B], saved more [C,Y]. tempRemove
            // becomes [X], user becomes [A,B], tempAdd becomes [C], and user becomes [A,B,C].
            // tempUpload is [Y], so more becomes [C], and the final user list is [A,B].
            List<ClazzType> tempRemove = new ArrayList<>(App.userTypes.size());
            tempRemove.addAll(App.userTypes);

            // Keep only the saved types that the server no longer offers, then drop them
            removeMatchingTypes(tempRemove, tempAdd);

            // Removes from the user list the types the server dropped.
            removeMatchingTypes(App.userTypes, tempRemove);
            // Defaults are moved to the front, once each. When the user list is left empty,
            // tempAdd is not trimmed and all server types are appended in order.
            if (App.userTypes.size() > 0) {
                removeMatchingTypes(App.userTypes, App.defaultTypes);
                App.userTypes.addAll(0, App.defaultTypes);

                removeMatchingTypes(tempAdd, App.userTypes);
            }
            App.userTypes.addAll(tempAdd);

            // Drops from "more" the types no longer in the full list and any defaults, then
            // removes from the user list whatever remains in "more", so no type sits in both
            // lists.
            List<ClazzType> tempUpload = new ArrayList<>();
            tempUpload.addAll(App.moreTypes);
            removeMatchingTypes(tempUpload, allTypes);
            removeMatchingTypes(App.moreTypes, tempUpload);
            removeMatchingTypes(App.moreTypes, App.defaultTypes);
            removeMatchingTypes(App.userTypes, App.moreTypes);
        }
    }

    /**
     * Registered only when an update is needed. onDestroy unregisters it only when it is non-null.
     */
    private void registerDownloadReceiver() {
        downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == id) {
                    String fileName;
                    String fileUri;
                    DownloadManager.Query query = new DownloadManager.Query();
                    DownloadManager downloadMgr = (DownloadManager) context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    query.setFilterById(id);

                    Cursor cursor = downloadMgr.query(query);
                    // No row means the download record was not found, and then nothing happens: no
                    // install and no readiness message.
                    if (cursor.moveToFirst()) {
                        fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // From Android N on, the path is taken from the local URI instead of the
                        // local-filename column.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (!TextUtils.isEmpty(fileUri)) {
                                fileName = Uri.parse(fileUri).getPath();
                            } else {
                                fileName = null;
                            }
                        } else {
                            fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }

                        App.log("fileName:" + fileName + " fileUri:" + fileUri);
                        // Installation is offered only for an existing file whose package and
                        // signatures match the installed app. Otherwise the splash continues
                        // through a code-1 check.
                        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileUri)
                                && matchesInstalledPackage(context, fileName)) {
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            installIntent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                            startActivity(installIntent);
                        } else {
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                    cursor.close();
                }
            }
        };
        registerReceiver(downloadReceiver, downloadFilter);
    }

    /**
     * The returned request key is stored before any callback runs, and the error path needs it to
     * find the cached reply.
     */
    private void requestClazzTypes() {
        clazzRequest = NewsApi.getAllClazzTypes(new Response.Listener<ClazzTypeAllResponse>() {
            @Override
            public void onResponse(ClazzTypeAllResponse response) {
                handleClazzTypeResponse(response);
            }

            @Override
            public void onError(String message) {
                // Fall back to the cached response of the same request
                if (!TextUtils.isEmpty(clazzRequest)) {
                    // The cache is keyed by the hash code of the request string. Cached JSON is
                    // parsed and handled like a live reply, so a code "0" in the cache still marks
                    // the data as loaded.
                    String clazzResponse = CacheFile.getJson(clazzRequest.hashCode());
                    if (!TextUtils.isEmpty(clazzResponse)) {
                        ClazzTypeAllResponse clazzTypeAllResponse = new Gson().fromJson(clazzResponse, ClazzTypeAllResponse.class);
                        handleClazzTypeResponse(clazzTypeAllResponse);
                    }
                }
            }
        });
    }

    /**
     * Non-cancelable, so the only way out is the button, which finishes the splash without opening
     * home.
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setTitle("提示")
                .setMessage("网络连接中断")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       dialogInterface.dismiss();
                       finish();
                   }
                }).setCancelable(false)
                .create();
        alertDialog.show();
    }

    /**
     * Failure of an openId or platform login request. Login ends with App.user unchanged.
     */
    @Override
    public void onError(String message) {
        App.isLoggingIn = false;
    }

    @Override
    public void onCancel(Platform platform, int i) {
        App.isLoggingIn = false;
    }

    /**
     * Runs when the platform profile lookup completes, and maps each platform's field names to the
     * server's login parameters. The login type is read again from settings to pick the mapping.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> result) {
         if (result != null) {
             int accountType = TextSizeSettings.getLoginType();
             String openId;
             String nickname;
             String sex;
             String avatar;
             String area;

             if (accountType == 1) {
                 nickname = (String) result.get("name");
                 openId = (String) result.get("idstr");
                 sex = (String) result.get("gender");
                 avatar = (String) result.get("avatar_hd");
                 area = (String) result.get("location");
             } else if (accountType == 3) {
                 nickname = (String) result.get("nickname");
                 openId = (String) result.get("openid");
                 int sexNumber = (Integer) result.get("sex");
                 if (sexNumber == 0) {
                     sex = "n"; // 未知
                 } else if (sexNumber == 1) {
                     sex = "m";
                 } else {
                     sex = "f";
                 }
                 avatar = (String) result.get("headimgurl");

                 area = (String) result.get("city");
                 if (TextUtils.isEmpty(area)) {
                     area = (String) result.get("country");
                 }
             } else {
                 PlatformDb plat = platform.getDb();

                 openId = plat.getUserId();
                 nickname = (String) result.get("nickname");
                 String gender = (String) result.get("gender");
                 if ("男".equals(gender)) {
                     sex = "m";
                 } else if ("女".equals(gender)) {
                     sex = "f";
                 } else {
                     sex = "n"; // 未知
                 }
                 avatar = (String) result.get("figureurl_qq_1");

                 area = (String) result.get("province");
                 if (TextUtils.isEmpty(area)) {
                     area = (String) result.get("city");
                 }
             }

             // Passes this activity as the listener, so the reply arrives in onResponse as a User.
             NewsApi.platformLogin(accountType, openId, nickname, sex, area, avatar, this);
         } else {
             App.isLoggingIn = false;
         }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        App.isLoggingIn = false;
    }

    /**
     * Shared by the openId and platform login requests. Both deliver a User.
     */
    @Override
    public void onResponse(Object response) {
        handleUserInfo((User) response);
    }

    /**
     * Stores the user only when the error code is "0". The logging-in flag is cleared in either
     * case.
     */
    public void handleUserInfo(User response) {
        if ("0".equals(response.getErrorCode())) {
            App.user = response;
        }
        App.isLoggingIn = false;
    }

    /**
     * Fills in default title and text when the server leaves them empty. Because the dialog is not
     * cancelable, the user must either download or continue.
     */
    protected void showUpdateDialog(final VersionInfo info) {
        versionInfo = info;
        String title = info.getTitle();

        title = TextUtils.isEmpty(title) ? "版本升级" : title;
        String desc = info.getDesc();
        desc = TextUtils.isEmpty(desc) ? "检测到最新版本，请及时更新！" : desc;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setTitle(title)
                .setMessage(desc)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       Permission checkPermission = new Permission.PermissionBuilder()
                               .setPermissionType(Permission.Type.Storage)
                               .setRequestCode(10018)
                               .build();
                       // When the permission is already held, the download starts at once.
                       // Otherwise the request is shown, and the outcome arrives in
                       // onRequestPermissionsResult under code 10018.
                       if (checkPermission.checkAndRequestPermissions(SplashActivity.this)) {
                           downloadId = downloadApk(SplashActivity.this, info.getApkName());
                       }
                       dialogInterface.dismiss();
                   }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialogInterface, int i) {
                       dialogInterface.dismiss();
                       // Skipping the update continues through the readiness check. If
                       // updatePending is still set, this first check only clears it, and the
                       // later timed check goes home.
                       messageHandler.sendEmptyMessage(1);
                   }
                }).setCancelable(false)
                .create();

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10018:
                // Download starts only when the permission was granted. A denial, or a missing
                // versionInfo, continues the splash instead.
                if (versionInfo != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadId = downloadApk(SplashActivity.this, versionInfo.getApkName());
                } else {
                    messageHandler.sendEmptyMessage(1);
                }
                break;
        }
    }

    /**
     * Removes from dst every entry whose URL equals the URL of some entry in src. Returns true
     * when at least one matched. With a null or empty dst or src it changes nothing and also
     * returns true.
     */
    public boolean removeMatchingTypes(List<ClazzType> dst, List<ClazzType> src) {
        if (dst == null || dst.size() <= 0 || src == null) {
            return true;
        }
        if (src.size() <= 0) {
            return true;
        }

        // Matches are gathered first and removed after the loop, because removing while iterating
        // dst would make the for-each iterator throw.
        List<ClazzType> toRemove = new ArrayList<>();
        boolean ret = false;
        for (ClazzType typeDst : dst) {
            for (int i = 0; i < src.size(); i++) {
                ClazzType typeSrc = src.get(i);
                if (typeSrc.getUrl().equals(typeDst.getUrl())) {
                    toRemove.add(typeDst);
                    ret = true;
                }
            }
        }

        dst.removeAll(toRemove);
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GaldeZaProbe.onEvent("start");

        Intent intent = getIntent();
        // Forwarded to HomeActivity when the splash ends.
        tabIndex = intent.getIntExtra("tabsId", 0);

        setContentView(R.layout.activity_splash1);
        splashImage = (SimpleDraweeView) findViewById(R.id.splash_image);

        Display display = getWindowManager().getDefaultDisplay();
        // Stored in a shared static field for use outside this screen.
        ColumnEventIds.screenWidth = display.getWidth();

        NewsApi.getSplashImage(new Response.Listener<ImageObjResponse>() {
            @Override
            public void onResponse(ImageObjResponse response) {
                // The image is shown only for a code "0" reply with a non-empty URL. Every other
                // reply or error hides it.
                if (response != null) {
                    if ("0".equals(response.getCode())) {
                        ImageObj imageObj = response.getData();
                        if (imageObj != null) {
                            String imageUrl = imageObj.getUrl();
                            if (!TextUtils.isEmpty(imageUrl)) {
                                splashImage.setVisibility(View.VISIBLE);
                                splashImage.setImageURI(imageUrl);
                                return;
                            }
                        }
                    }
                }
                splashImage.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                splashImage.setVisibility(View.GONE);
            }
        });

        NewsApi.checkVersion(new Response.Listener<VersionInfo>() {
            @Override
            public void onResponse(VersionInfo info) {
                // A reply after the splash was left starts nothing.
                if (isFinishing()) return;
                startLoadingData();

                // Loading has already started above, so a missing version reply still lets the
                // splash proceed.
                if (info == null) return;

                App.log(info.toString());

                if (App.isVersionUpdateNecessary(SplashActivity.this, info)) {
                    // Set before the dialog is shown, so the readiness check that startLoadingData
                    // schedules does not open home under the dialog.
                    updatePending = true;

                    registerDownloadReceiver();
                    showUpdateDialog(info);
                }
            }

            @Override
            public void onError(String message) {
                if (isFinishing()) return;
                startLoadingData();
            }
        });

        // Start loading data after 3 seconds even if the version check has not answered
        messageHandler.sendEmptyMessageDelayed(3, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking is paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending codes 1, 2 and 3, so a destroyed splash neither opens home nor shows the
        // error dialog.
        messageHandler.removeCallbacksAndMessages(null);

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }
}
