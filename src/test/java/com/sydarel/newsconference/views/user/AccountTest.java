/*
 * Runs the account screens against the rule's server: sign-up by phone or e-mail, sign-in, profile
 * edits, password change and log-out. UserService holds the signed-in state across screens and
 * tests, so @Before logs out and each test awaits hasLogin after the server answers.
 * AccountService.sentCode reads back the code the server recorded for a phone, which lets the
 * phone forms be completed. The user tab is rebuilt in a new MainActivity to see what a later
 * screen shows.
 */
package com.sydarel.newsconference.views.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.StubServerRule;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.views.MainActivity;
import com.sydarel.newsconference.views.user.settings.UserSettingsActivity;
import com.sydarel.newsconference.views.user.settings.change.ChangeEmailActivity;
import com.sydarel.newsconference.views.user.settings.change.ChangeMobileActivity;
import com.sydarel.stubserver.AccountService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvidor.library.toolbox.ImageHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static com.sydarel.newsconference.StubServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, sign in, the profile, the password, log out — against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void signedOut() {
        // UserService state outlives a test, so without this a test could start signed in as the
        // previous test's user.
        UserService.logout();
    }

    @Test
    public void signUpByPhoneThenSignInShowsTheUserOnTheUserTab() throws Exception {
        String phone = "13800000001";
        // Position 0 is the phone tab of the sign-up pages.
        View form = signUpPage(Robolectric.buildActivity(SignUpActivity.class).setup().get(), 0);
        type(form, R.id.register_phone, phone);
        TextView getCode = form.findViewById(R.id.get_code);
        getCode.performClick();
        // The button text switches to the countdown string formatted with 180 once the code
        // request has gone out, and from then on the server holds a code for the phone.
        waitUntil(() -> getCode.getText().toString().equals(getCode.getResources().getString(R.string.code_timer_progress, 180)));
        type(form, R.id.register_code, AccountService.sentCode(phone));
        type(form, R.id.register_password, "abc123");
        ((RadioButton) form.findViewById(R.id.protocol)).setChecked(true);
        form.findViewById(R.id.email_sign_up_button).performClick();
        // Signing up also signs in, so logging out here makes the sign-in below the step under
        // test.
        waitUntil(UserService::hasLogin);
        UserService.logout();

        signIn(phone, "abc123");
        waitUntil(UserService::hasLogin);

        View tab = userTab();
        // The phone account has no nickname, so the number itself is the user name. The phone line
        // masks digits four to seven: 13800000001 shows as 138****0001.
        assertEquals(phone, text(tab, R.id.username));
        assertEquals("138****0001", text(tab, R.id.phone));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.user_action_login).getVisibility());
    }

    @Test
    public void wrongPasswordOrCodeIsRefusedWithTheServersMessage_resetOpensTheServersPage() throws Exception {
        View phoneForm = signUpPage(Robolectric.buildActivity(SignUpActivity.class).setup().get(), 0);
        type(phoneForm, R.id.register_phone, "13800000002");
        // 000000 was never sent, since no code was requested, so the server refuses and its
        // message shows on the phone field.
        type(phoneForm, R.id.register_code, "000000");
        type(phoneForm, R.id.register_password, "abc123");
        ((RadioButton) phoneForm.findViewById(R.id.protocol)).setChecked(true);
        phoneForm.findViewById(R.id.email_sign_up_button).performClick();
        waitUntil(() -> "验证码错误".equals(error(phoneForm, R.id.input_phone)));
        assertFalse(UserService.hasLogin());

        register("reader@example.com", "abc123");
        UserService.logout();

        // With the wrong password the server's message lands on the e-mail field, and the screen
        // stays open and signed out.
        SignInActivity signIn = signIn("reader@example.com", "wrong123");
        waitUntil(() -> "密码错误".equals(error(signIn.getWindow().getDecorView(), R.id.email_input)));
        assertFalse(UserService.hasLogin() || signIn.isFinishing());

        signIn.findViewById(R.id.login_action_reset).performClick();
        // The reset action starts another activity carrying the server's page in its url extra.
        String reset = shadowOf(signIn).getNextStartedActivity().getStringExtra("url");
        assertTrue(reset, reset.startsWith(stub.server.url() + "/my.galdeza.com/"));
        // Opening the stream confirms the server answers that path; HttpURLConnection throws on a
        // 404.
        new URL(reset).openStream().close();
    }

    @Test
    public void profileChangesShowAfterReopening() throws Exception {
        register("profile@example.com", "abc123");
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();

        settings.findViewById(R.id.nickname).performClick();
        // The nickname row opens an AlertDialog with its own nickname field, and the positive
        // button sends the change.
        AlertDialog nick = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nick.findViewById(R.id.nickname)).setText("新昵称");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row shows the new value only after the change goes through, so it is awaited.
        waitUntil(() -> "新昵称".equals(value(settings, R.id.nickname)));

        ChangeEmailActivity email = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        type(email.getWindow().getDecorView(), R.id.email_new, "new@example.com");
        email.findViewById(R.id.goto_submit).performClick();
        // Finishing is the sign that the new e-mail was accepted.
        waitUntil(email::isFinishing);

        ChangeMobileActivity mobile = Robolectric.buildActivity(ChangeMobileActivity.class).setup().get();
        View step = mobile.getWindow().getDecorView();
        type(step, R.id.phone, "13900000003");
        step.findViewById(R.id.get_code).performClick();
        waitUntil(() -> AccountService.sentCode("13900000003") != null);
        type(step, R.id.code, AccountService.sentCode("13900000003"));
        step.findViewById(R.id.submit_button).performClick();
        // The change-mobile screen swaps its container fragment, and argsState 2 marks the step
        // after the code is accepted. In that step the same submit_button id finishes the screen.
        waitUntil(() -> mobile.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getInt("argsState") == 2);
        mobile.findViewById(R.id.submit_button).performClick();
        assertTrue(mobile.isFinishing());

        // The storage permissions are granted before the avatar row is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        settings.findViewById(R.id.settings_avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);  // gallery
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is a content URI, after which the screen asks for a crop.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result is read from the file ImageHelper hands out, so a few bytes are written
        // there before the crop result arrives.
        File cropped = ImageHelper.newInstance().getFile();
        Files.write(cropped.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);
        // The avatar appears once the upload returns, with /face/ in its path.
        waitUntil(() -> UserService.getInstance().getUser().getAvatar() != null);
        assertTrue(UserService.getInstance().getUser().getAvatar().contains("/face/"));

        // Fresh screens must show all three changes: the nickname, the e-mail, and 13900000003
        // masked as 139****0003.
        UserSettingsActivity reopened = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals("新昵称", value(reopened, R.id.nickname));
        assertEquals("new@example.com", value(reopened, R.id.goto_email));
        assertEquals("139****0003", value(reopened, R.id.goto_phone));
        View tab = userTab();
        assertEquals("新昵称", text(tab, R.id.username));
        assertEquals("new@example.com", text(tab, R.id.email));
        assertEquals("139****0003", text(tab, R.id.phone));
    }

    @Test
    public void passwordChangeMakesTheOldOneFailAndLogOutClearsTheUser() throws Exception {
        register("password@example.com", "abc123");
        ChangedActivity changed = Robolectric.buildActivity(ChangedActivity.class).setup().get();
        View form = changed.getWindow().getDecorView();
        // A wrong old password is flagged as soon as it is typed, with no button press.
        type(form, R.id.password, "xyz789");
        assertEquals(changed.getString(R.string.error_invalid_password_error), error(form, R.id.input_password));
        type(form, R.id.password, "abc123");
        type(form, R.id.conform, "new456");
        form.findViewById(R.id.changed_button).performClick();
        waitUntil(changed::isFinishing);
        // Storage keeps the new password locally after the change.
        assertEquals("new456", Storage.getPassword());

        // After the change the server refuses the old password with its message.
        SignInActivity old = signIn("password@example.com", "abc123");
        waitUntil(() -> "密码错误".equals(error(old.getWindow().getDecorView(), R.id.email_input)));
        SignInActivity fresh = signIn("password@example.com", "new456");
        waitUntil(fresh::isFinishing);

        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        // Log-out asks for confirmation, and the positive button confirms it.
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(settings::isFinishing);
        assertFalse(UserService.hasLogin());
        // A new user tab shows the login action again.
        assertEquals(View.VISIBLE, userTab().findViewById(R.id.user_action_login).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    /** An account made on the e-mail sign-up tab (which asks no code), signed in. */
    private static void register(String email, String password) throws Exception {
        // Builds a new SignUpActivity on each call; position 1 is the e-mail tab.
        View form = signUpPage(Robolectric.buildActivity(SignUpActivity.class).setup().get(), 1);
        type(form, R.id.register_email, email);
        type(form, R.id.register_password, password);
        ((RadioButton) form.findViewById(R.id.protocol)).setChecked(true);
        form.findViewById(R.id.email_sign_up_button).performClick();
        waitUntil(UserService::hasLogin);
    }

    /**
     * Returns as soon as the button is pressed. Callers then wait for the outcome themselves,
     * either an error on the form or the screen finishing.
     */
    private static SignInActivity signIn(String account, String password) {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        View form = signIn.getWindow().getDecorView();
        type(form, R.id.email, account);
        type(form, R.id.password, password);
        form.findViewById(R.id.email_sign_in_button).performClick();
        return signIn;
    }

    /** The sign-up tab of that position (0 phone, 1 e-mail). */
    private static View signUpPage(SignUpActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their argsPosition argument, not by fragment order; a missing
            // page fails the test with AssertionError.
            if (fragment.getArguments().getInt("argsPosition") == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The main screen's user tab. */
    private static View userTab() throws Exception {
        // A new MainActivity on each call, so the tab shows the current UserService state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_user);
        // The user tab's views exist only after its fragment is added, and the idle then runs
        // posted work before the tree is returned.
        waitUntil(() -> main.findViewById(R.id.user_action_login) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(View root, int id) {
        CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
        // Returns null when the layout shows no error, so the callers' equals checks put the
        // literal first.
        return error == null ? null : error.toString();
    }

    /** The value shown by a settings row (EditView). */
    private static String value(Activity activity, int id) {
        // A settings row is a group whose second child holds the shown value.
        return ((TextView) ((ViewGroup) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }
}
