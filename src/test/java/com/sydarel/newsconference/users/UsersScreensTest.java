/*
 * Drives the real user-centre, sign-in, phone-change, settings, notice and favourites activities
 * under Robolectric with Chinese resources, against the stub services StubServerRule serves. Each
 * test starts signed out in both places the app keeps a user: UserService and the static App.user.
 * Steps click views, read the intents the shadow application records, and use waitUntil to poll
 * for the stub's asynchronous replies, toasts or dialogs. The helpers register accounts with the
 * code AccountService records, sign in through NewsApi, fetch a news page and fill fields.
 * Settings such as the text size, notice switch and sign-in type are static storage shared between
 * screens, so the later screens in a test see what the earlier ones wrote.
 */
package com.sydarel.newsconference.users;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.News;
import com.sydarel.newsconference.info.FullWebViewActivity;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.bean.ClazzResponse;
import com.sydarel.newsconference.toolbox.collect.CollectManager;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.widget.view.PullToRefreshRecyclerView;
import com.sydarel.newsconference.users.collection.CollectionActivity;
import com.sydarel.newsconference.users.login.LoginActivity;
import com.sydarel.newsconference.users.notification.NotificationActivity;
import com.sydarel.newsconference.users.notification.NotificationInfoActivity;
import com.sydarel.newsconference.users.phone.PhoneActivity;
import com.sydarel.newsconference.views.UpdateTest;
import com.sydarel.newsconference.views.user.settings.AboutActivity;
import com.sydarel.newsconference.views.user.settings.FeedbackActivity;
import com.sydarel.stubserver.AccountService;
import com.sydarel.stubserver.HomeService;

import net.sectorsieteg.avatars.round.RoundedAvatarDrawable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.http.core.response.base.Listener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/** Version H's user centre, sign-in, phone change, settings, favourites and notices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UsersScreensTest {

    /**
     * The rule runs the stub server for each test. Its url() is the prefix expected on the pages
     * the app opens, as in the service and reset-password addresses checked below.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Both stores are cleared because they are read separately later: UserService.hasLogin and
     * App.user.
     */
    @Before
    public void signedOut() {
        UserService.logout();
        App.user = null;
    }

    @Test
    public void loginRefusesWeakPasswordsThenTheUserCentreShowsTheUserWhoseNicknameReachesTheServer() throws Exception {
        // register signs out again after creating the account, so the centre opens with the login
        // action visible.
        register("13800000011", "abc123");
        ActivityController<UsersActivity> centre = Robolectric.buildActivity(UsersActivity.class).setup();
        UsersActivity users = centre.get();
        assertEquals(View.VISIBLE, users.findViewById(R.id.user_action_login).getVisibility());
        // rows and screens are parallel arrays, so a click on rows[i] must start screens[i].
        int[] rows = {R.id.user_action_notify, R.id.user_action_collection, R.id.user_action_connect, R.id.user_action_settings};
        Class<?>[] screens = {NotificationActivity.class, CollectionActivity.class, FeedbackActivity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            users.findViewById(rows[i]).performClick();
            // nextStarted removes the intent it returns, so each click's intent is consumed before
            // the next click.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        users.findViewById(R.id.user_action_service).performClick();
        // The service row opens its page by data URI, so the URI string is compared instead of a
        // component class.
        assertEquals(stub.server.url() + "/203.0.113.10/index.html", nextStarted().getDataString());
        users.findViewById(R.id.user_action_login).performClick();
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.login_qq).performClick();   // the platform can't sign in here
        // Tapping QQ only ends in this toast, yet it still affects the stored sign-in type checked
        // after the account sign-in.
        waitUntil(() -> ShadowToast.showedToast("授权错误."));
        // "ab1" (too short) and "abcdef" (letters only) are refused with two different error
        // messages. Both are read right after the click with no wait, so neither check waits on
        // the server.
        EditText password = signIn(login, "13800000011", "ab1");
        assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());
        signIn(login, "13800000011", "abcdef");
        assertEquals(login.getString(R.string.error_invalid_password_type), password.getError().toString());
        // A well-formed but wrong password reaches the stub, and its refusal appears only as a
        // toast.
        signIn(login, "13800000011", "abc124");
        waitUntil(() -> ShadowToast.showedToast("密码错误"));
        signIn(login, "13800000011", "abc123");
        waitUntil(login::isFinishing);
        assertEquals(-1, Storage.getSignInType());   // an account sign-in, not the QQ tried before

        // Stopping and restarting the centre makes it read the signed-in user again. The login
        // action is then INVISIBLE, not GONE.
        centre.stop().start();
        assertEquals(View.INVISIBLE, users.findViewById(R.id.user_action_login).getVisibility());
        assertEquals("13800000011", text(users, R.id.username));
        // A field the account lacks is shown as "--".
        assertEquals("--", text(users, R.id.email));
        // An 11-digit number keeps its first three and last four digits around four stars:
        // 13800000011 becomes 138****0011.
        assertEquals("138****0011", text(users, R.id.phone));

        users.findViewById(R.id.user_info_content).performClick();
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, nextStarted()).setup().get();
        // nickname idles the main looper before returning, so the refusal toast for a name already
        // in use can be checked with no wait.
        nickname(settings, "13800000011");
        assertTrue(ShadowToast.showedToast("昵称重复."));
        nickname(settings, "新昵称");
        // The nickname row's second child shows the value once the server's acceptance has come
        // back.
        waitUntil(() -> "新昵称".equals(((TextView) ((ViewGroup) settings.findViewById(R.id.nickname)).getChildAt(1)).getText().toString()));
        settings.findViewById(R.id.logout).performClick();
        // Logging out finishes the settings screen and clears both App.user and UserService.
        assertTrue(settings.isFinishing());
        assertNull(App.user);
        assertFalse(UserService.hasLogin());

        // A fresh sign-in rebuilds App.user from the server's reply, so the new nickname shows
        // that the change was stored there and not only in memory.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800000011", "abc123");
        waitUntil(login::isFinishing);
        assertEquals("新昵称", App.user.getNickname());
    }

    @Test
    public void weChatSignInShowsItsNameAndRoundAvatar() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The change-password action opens the full web view on an address under the stub server.
        login.findViewById(R.id.login_action_changed).performClick();
        Intent reset = nextStarted();
        assertEquals(FullWebViewActivity.class.getName(), reset.getComponent().getClassName());
        assertTrue(reset.getStringExtra("argUrl").startsWith(stub.server.url() + "/my.galdeza.com/"));
        // Opening the stream fails the test if the stub does not serve that address.
        new URL(reset.getStringExtra("argUrl")).openStream().close();
        // Choosing WeChat hides the email form at once. With no real platform available, the
        // attempt ends in the same error toast as QQ.
        login.findViewById(R.id.login_wechat).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.email_login_form).getVisibility());
        waitUntil(() -> ShadowToast.showedToast("授权错误."));

        // what WeChat answers for its user
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("nickname", "微信读者");
        profile.put("openid", "wx-0001");
        profile.put("sex", 2);
        profile.put("headimgurl", stub.server.url() + "/api.newsroom.example/images/001.png");
        profile.put("country", "中国");
        // onComplete is called directly with the profile map, as the platform's callback would
        // deliver it.
        login.onComplete(ShareSDK.getPlatform(Wechat.NAME), 8, profile);
        waitUntil(login::isFinishing);
        // The profile's sex value 2 becomes gender "f", and its country becomes the user's
        // location.
        assertEquals("f", App.user.getGender());
        assertEquals("中国", App.user.getLocation());
        assertEquals(3, TextSizeSettings.getLoginType());

        // The centre shows the WeChat nickname as the username and "--" for the missing phone.
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        assertEquals("微信读者", text(users, R.id.username));
        assertEquals("--", text(users, R.id.phone));
        // The avatar from headimgurl arrives asynchronously, so the wait lasts until the image
        // view holds the rounded drawable.
        waitUntil(() -> ((android.widget.ImageView) users.findViewById(R.id.head_icon)).getDrawable() instanceof RoundedAvatarDrawable);
    }

    @Test
    public void aShortBoundNumberShowsMasked() {
        // A bound number shorter than 11 digits keeps its first three digits followed by four
        // stars, so "12345" shows as "123****". The centre and the user settings row both show
        // this.
        User user = new User();
        user.setMobile("12345");
        App.user = user;
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        assertEquals("123****", text(users, R.id.phone));
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals("123****", ((TextView) ((ViewGroup) settings.findViewById(R.id.goto_phone)).getChildAt(1)).getText().toString());
    }

    @Test
    public void phoneChangeChecksTheBoundNumberAndBothCodesThenBindsTheNewNumber() throws Exception {
        register("13800000023", "abc123");   // another reader's number
        register("13800000021", "abc123");
        // signInH sets only App.user, which is enough for the phone screen to read the bound
        // number.
        signInH("13800000021", "abc123");
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        View step = phone.findViewById(R.id.container);
        EditText number = step.findViewById(R.id.phone_phone);
        assertEquals("13800000021", number.getText().toString());

        // step 1: the bound number and the code texted to it
        number.setText("13800000099");
        type(step, R.id.phone_code, "123456");
        step.findViewById(R.id.goto_submit).performClick();
        assertEquals(phone.getString(R.string.error_invalid_phone_error), number.getError().toString());
        number.setText("13800000021");
        step.findViewById(R.id.get_code).performClick();
        // The wait lasts until HomeService has recorded a text for the bound number and the code
        // button is no longer selected.
        waitUntil(() -> HomeService.sentText("13800000021") != null && !step.findViewById(R.id.get_code).isSelected());
        // A code with an extra leading character is refused, and the error is shown on the code
        // field.
        type(step, R.id.phone_code, "x" + HomeService.sentText("13800000021"));
        step.findViewById(R.id.goto_submit).performClick();
        assertEquals(phone.getString(R.string.action_change_phone), ((EditText) step.findViewById(R.id.phone_code)).getError().toString());
        type(step, R.id.phone_code, HomeService.sentText("13800000021"));
        step.findViewById(R.id.goto_submit).performClick();

        // step 2: the new number and the account service's code
        View[] step2 = new View[1];
        waitUntil(() -> (step2[0] = phone.findViewById(R.id.submit_button)) != null);
        // The container now holds step 2's form, so fields are looked up again rather than reusing
        // the step 1 views.
        View form = phone.findViewById(R.id.container);
        type(form, R.id.phone, "13800000021");
        form.findViewById(R.id.get_code).performClick();
        // The currently bound number is refused on the field as soon as a code is requested, with
        // no wait.
        assertEquals("您已绑定该手机号.", ((EditText) form.findViewById(R.id.phone)).getError().toString());
        type(form, R.id.phone, "13800000023");
        form.findViewById(R.id.get_code).performClick();
        // A number that already belongs to another account is refused by the server, shown as a
        // toast.
        waitUntil(() -> ShadowToast.showedToast("用户已存在"));
        type(form, R.id.phone, "13900000022");
        form.findViewById(R.id.get_code).performClick();
        waitUntil(() -> AccountService.sentCode("13900000022") != null);
        // A wrong code for the new number ends in the generic connection-error toast.
        type(form, R.id.code, "000000");
        step2[0].performClick();
        waitUntil(() -> ShadowToast.showedToast(phone.getString(R.string.error_connect)));
        type(form, R.id.code, AccountService.sentCode("13900000022"));
        step2[0].performClick();

        // step 3: done
        waitUntil(() -> phone.findViewById(R.id.submit_button) != step2[0] && phone.findViewById(R.id.submit_button) != null);
        assertEquals("13900000022", App.user.getMobile());
        phone.findViewById(R.id.submit_button).performClick();
        assertTrue(phone.isFinishing());
        App.user = null;
        // Signing in with the new number and the old password confirms the server moved the
        // account to that number.
        signInH("13900000022", "abc123");
        assertEquals("13900000022", App.user.getMobile());
    }

    @Test
    public void settingsNoticesAndFavouritesShowAndKeepTheirValues() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // one bar: the layout's toolbar is the action bar
        assertEquals(settings.getTitle(), ((android.support.v7.widget.Toolbar) settings.findViewById(R.id.toolbar)).getTitle());
        android.widget.Switch notify = settings.findViewById(R.id.notify);
        assertEquals(View.VISIBLE, notify.getVisibility());
        // A single click on the switch leaves notifications disabled in the stored settings.
        notify.performClick();
        assertFalse(TextSizeSettings.isNotifyEnabled());
        settings.findViewById(R.id.text_settings).performClick();
        AlertDialog textSize = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the third entry stores position 2, and the row's second child shows the
        // matching entry of the text_size array.
        textSize.getListView().performItemClick(null, 2, 2);
        assertEquals(2, Storage.getTextSizePos());
        assertEquals(settings.getResources().getStringArray(R.array.text_size)[2],
                ((TextView) ((ViewGroup) settings.findViewById(R.id.text_settings)).getChildAt(1)).getText().toString());
        settings.findViewById(R.id.new_version).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != textSize);   // the server's newer version is offered
        // checked again before accepting: the one download opens the installer once
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.new_version).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
        // Storage permission is granted before the offer is accepted.
        shadowOf(settings.getApplication()).grantPermissions(UpdateTest.STORAGE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the accept click posted.
        shadowOf(Looper.getMainLooper()).idle();
        UpdateTest.installedSignedBy(settings.getApplication(), UpdateTest.signer(UpdateTest.SERVED_APK));
        UpdateTest.deviceDownloads(settings.getApplication(), 0);
        // The first query finds an installer start and the second finds none, so the one download
        // opened the installer exactly once.
        assertNotNull(UpdateTest.startedInstaller(settings.getApplication()));
        assertNull(UpdateTest.startedInstaller(settings.getApplication()));
        settings.findViewById(R.id.settings_action_about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());

        // the notices, one opened
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The pull-to-refresh wrapper holds the RecyclerView that owns the adapter.
        RecyclerView list = ((PullToRefreshRecyclerView) notices.findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> list.getAdapter() != null);
        // Robolectric does not lay views out by itself, and a RecyclerView creates no view holders
        // until it is measured and laid out. Without this, findViewHolderForAdapterPosition(0)
        // would find nothing.
        layout(list);
        assertEquals(View.VISIBLE, notices.findViewById(R.id.list).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        String title = ((TextView) first.findViewById(R.id.title)).getText().toString();
        first.performClick();
        NotificationInfoActivity info = Robolectric.buildActivity(NotificationInfoActivity.class, nextStarted()).setup().get();
        WebView page = info.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The notice page is loaded as HTML with the clicked title inside a paragraph, followed by
        // "。".
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>" + title + "。</p>"));

        // the favourites: none, then two collected by the players
        ActivityController<CollectionActivity> favourites = Robolectric.buildActivity(CollectionActivity.class).setup();
        // With nothing collected, the empty view is shown.
        waitUntil(() -> favourites.get().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        // Two real items from the stub's feed are collected, and pausing and resuming the screen
        // makes it read the favourites again.
        List<News> items = page("spzl/fbhhf/");
        CollectManager.add(items.get(0));
        CollectManager.add(items.get(1));
        favourites.pause().resume();
        RecyclerView collected = ((PullToRefreshRecyclerView) favourites.get().findViewById(R.id.list)).getRefreshableView();
        waitUntil(() -> collected.getAdapter() != null && collected.getAdapter().getItemCount() == 2);
        // Once items exist, the empty view is GONE.
        assertEquals(View.GONE, favourites.get().findViewById(R.id.empty).getVisibility());
    }

    // --- helpers ---

    /** An account registered by phone (with the code the account service texts), signed out again. */
    private static void register(String phone, String password) throws Exception {
        // The listeners do nothing because the wait polls AccountService for the code it recorded
        // instead of relying on a callback.
        HttpHelper.getCode(1, phone, new Listener<String>() {
            @Override
            public void onResponse(boolean isCache, String response) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitUntil(() -> AccountService.sentCode(phone) != null);
        // A one-element array lets the anonymous listener report success to the polling lambda.
        boolean[] done = new boolean[1];
        HttpHelper.register(phone, password, AccountService.sentCode(phone), new Listener<User>() {
            @Override
            public void onResponse(boolean isCache, User response) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        waitUntil(() -> done[0]);
        // Signing out here leaves only the account behind, so callers decide whether and how to
        // sign in.
        UserService.logout();
    }

    /** Signs in as version H's sign-in does (App.user). */
    private static void signInH(String account, String password) throws Exception {
        // Only a successful reply sets App.user; onError does nothing, so only success ends the
        // wait.
        NewsApi.login(account, password, new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                App.user = user;
            }

            @Override
            public void onError(String error) {
            }
        });
        waitUntil(() -> App.user != null);
    }

    /**
     * Fetches page 1, with up to 10 items, of the column at the given path and returns the reply's
     * data list.
     */
    private static List<News> page(String url) throws Exception {
        Object[] reply = new Object[1];
        NewsApi.getNewsList(new Response.Listener<ClazzResponse>() {
            @Override
            public void onResponse(ClazzResponse response) {
                reply[0] = response.getData();
            }

            @Override
            public void onError(String error) {
            }
        }, url, 1, 10);
        waitUntil(() -> reply[0] != null);
        // getData's type is not List<News>, so the cast is unchecked.
        @SuppressWarnings("unchecked")
        List<News> news = (List<News>) reply[0];
        return news;
    }

    /**
     * Fills both fields through the window's decor view, submits, and returns the password field
     * so the caller can read the error set on it.
     */
    private static EditText signIn(LoginActivity login, String account, String password) {
        type(login.getWindow().getDecorView(), R.id.email, account);
        type(login.getWindow().getDecorView(), R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login.findViewById(R.id.password);
    }

    /**
     * Opens the nickname dialog from its row, types into the first EditText inside it, confirms,
     * then idles the main looper so the confirm click's posted work runs before the caller
     * asserts.
     */
    private static void nickname(Activity settings, String value) {
        settings.findViewById(R.id.nickname).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first EditText found, or null if the
     * tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the oldest intent not yet taken from the shadow application, or null when none is
     * left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Measures and lays the view out at a fixed 1080 by 1920 size so it creates its children.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
