package com.sydarel.newsconference;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.galdeza.libs.util.AppSessionTracker;
import com.galdeza.libs.util.Config;
import com.sydarel.lib.http.CacheFile;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.entity.Column;
import com.sydarel.newsconference.entity.VersionInfo;
import com.sydarel.newsconference.toolbox.storage.Storage;

import org.lorvidor.library.http.MlHttp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: version N's start-up (News) first, then what the main version and version H need.
 */
public class App extends com.sydarel.newconference.News {

    /** The app's id at the account service. */
    public static final String APP_ID = "YOUR_APP_ID";

    /** The home columns from the server, kept for the process once fetched. */
    public static List<Column> COLUMNS = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Storage.initialize(this);
        MlHttp.initialize(this);
        Fresco.initialize(this);
        Config.init(this, APP_ID);
        registerActivityLifecycleCallbacks(new AppSessionTracker());
        // version H: its replies' file cache (Volley's queue, which its requests use too, is started by
        // version N's start-up in super.onCreate)
        CacheFile.init(this);
    }

    // --- version H (splash, home, users): the signed-in user and the channels of the doc tab ---
    public static User user;
    public static boolean isLoggingIn;
    /** The server's default channels: they lead the user's channels and can't be moved out of them. */
    public static List<ClazzType> defaultTypes = new ArrayList<>();
    /** The user's channels (the doc tab's pages, in order) and the other channels on offer. */
    public static List<ClazzType> userTypes = new ArrayList<>();
    public static List<ClazzType> moreTypes = new ArrayList<>();
    /** The channels of the news and the live tab, by which a section's url picks its tab. */
    public static List<ClazzType> newsItems, liveItems;

    public static void log(String message) {
        Log.d("App", message);
    }
    // --- end of version H ---

    /** Dark status-bar icons on the light toolbar (API 23+). */
    public static void setLightStatusBar(AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Applies the stored language (Storage; the device's language until one is chosen) to the activity's resources. */
    public static void synchronizeLanguage(Activity activity) {
        if (Storage.getLanguage() == null) {
            Storage.setLanguage(Locale.getDefault().getLanguage());
        }
        Locale locale = Storage.isLanguageCN() ? Locale.CHINESE : Locale.ENGLISH;
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.setLocale(locale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    /** Shows the progress view and hides the form while show is true, and the other way round. */
    public static void showProgress(View progress, View form, boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        form.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the server's version name is newer than the installed one (dotted numbers compared in order). */
    public static boolean isVersionUpdateNecessary(Context context, VersionInfo info) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info.getVersion() == null || installed == null) {
            return false;
        }
        String[] server = info.getVersion().split("\\.");
        String[] local = installed.split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? parseVersionPart(server[i]) : 0;
            int l = i < local.length ? parseVersionPart(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    /** The leading number of a dotted part of a version name (0 when it has none). */
    private static int parseVersionPart(String part) {
        String p = part.trim();
        int end = 0;
        while (end < p.length() && Character.isDigit(p.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(p.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
