/*
 * Signs the user in with an account and password, or through Weibo, QQ or WeChat authorization via
 * ShareSDK. An account login is validated in attemptLogin and sent with NewsApi.login. A
 * third-party login authorizes the chosen platform, receives the profile in onComplete, and sends
 * it with NewsApi.thirdPartyLogin. Both requests report back to this activity as the Response
 * listener, so onResponse and handleLoginResult serve either kind, using the loginType, account
 * and password fields set before the request. showProgress swaps the form for a spinner while a
 * request is pending, and each response or failure hides the spinner again.
 */
package com.sydarel.newsconference.users.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.info.FullWebViewActivity;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.views.user.SignUpActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements PlatformActionListener, Response.Listener, OnClickListener {

    private EditText emailField;
    private EditText passwordField;
    private View formView;
    private View progressView;
    private TextView registerAction, changePasswordAction;
    /**
     * Copies of the last submitted credentials, persisted on a successful login; only attemptLogin
     * sets them.
     */
    private String account;
    private String password;
    // 1 = Sina Weibo, 2 = QQ, 3 = WeChat, -1 = account login
    private int loginType = -1;


    public static void start(Activity context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Asks the platform for the user's profile, which authorizes first if needed. The outcome
     * arrives later in onComplete, onError or onCancel because this activity is registered as the
     * action listener.
     */
    private void authorizePlatform(Platform platform) {
        // A null platform does nothing, and no spinner is shown.
        if (null == platform) {
            return;
        }
        if (!platform.isAuthValid()) {
            platform.SSOSetting(false);
        }
        platform.setPlatformActionListener(this);
        platform.showUser(null);
        showProgress(true);
    }

    /**
     * Requires at least 5 characters: "ab12" (4) fails and "ab123" passes.
     */
    private boolean isPasswordLongEnough(String password) {
        return password.length() > 4;
    }

    /**
     * On API 13 and above, the form and spinner cross-fade over the system short animation time;
     * on older versions the visibility is simply toggled.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set before the fade starts and again in onAnimationEnd, so each view
            // ends in the requested state when its fade finishes.
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    formView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    // A valid password mixes characters: it is neither letters only nor digits only.
    private boolean hasValidPasswordChars(String password) {
        // For example, "abcde" and "12345" are rejected and "abc12" is accepted. The digit pattern
        // uses *, so an empty string also counts as digits only and is rejected.
        return !(password.matches("^[A-Za-z]+$") || password.matches("^[0-9]*$"));
    }

    /**
     * Clears old errors, checks both fields, and sends a request only when every check passes;
     * otherwise it focuses the field with an error.
     */
    private void attemptLogin() {
        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String account = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check the password length and character mix.
        if (!TextUtils.isEmpty(password) && !isPasswordLongEnough(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        } else if (!hasValidPasswordChars(password)) {
            passwordField.setError(getString(R.string.error_invalid_password_type));
            focusView = passwordField;
            cancel = true;
        }
        // Check that an account was entered.
        if (TextUtils.isEmpty(account)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the login request.
            showProgress(true);
            // Stored only after validation passes, so handleLoginResult saves exactly what was
            // sent; loginType -1 marks an account login.
            this.account = account;
            this.password = password;
            this.loginType = -1;
            NewsApi.login(account, password, this);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Both NewsApi.login and NewsApi.thirdPartyLogin report here, and the response object is
        // treated as a User.
        User user = (User) response;
        handleLoginResult(user);
    }

    /**
     * An error code of "0" means success: the user is kept in App.user, the account, password and
     * login type are persisted, and the screen finishes. The server's message is shown as a toast
     * in both cases, and the spinner is hidden. A null user only hides the spinner.
     */
    public void handleLoginResult(User user) {
        if (null != user) {
            String error_code = user.getErrorCode();
            String error_message = user.getErrorMessage();
            if ("0".equals(error_code)) {
                App.user = user;
                TextSizeSettings.saveAccount(this.account);
                TextSizeSettings.savePassword(this.password);
                TextSizeSettings.saveLoginType(this.loginType);
                finish();
            }
            Toast.makeText(this, error_message, Toast.LENGTH_LONG).show();
        }
        showProgress(false);
    }

    /**
     * A platform authorization error hides the spinner and shows a short toast; onCancel below
     * does the same for a cancelled authorization.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        showProgress(false);
        Toast.makeText(this, "授权错误.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        showProgress(false);
        Toast.makeText(this, "授权终止.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps each platform's own profile keys onto one set of fields. loginType, set in onClick
     * before authorizing, decides which key names are read, and gender is normalized to "m", "f"
     * or "n".
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        if (null != hashMap) {
            String nickName = null, openId = null, gender = null, location = null, imgUri = null;
            if (loginType == 1) {
                // Sina Weibo
                nickName = (String) hashMap.get("name");
                openId = (String) hashMap.get("idstr");
                gender = (String) hashMap.get("gender");
                imgUri = (String) hashMap.get("avatar_hd");
                location = (String) hashMap.get("location");
            } else if (loginType == 3) {
                // WeChat
                nickName = (String) hashMap.get("nickname");
                openId = (String) hashMap.get("openid");
                // A WeChat sex of 1 gives "m" and 0 gives "n"; any other value gives "f".
                int sex = (Integer) hashMap.get("sex");
                if (sex == 0) {
                    gender = "n";
                } else if (sex == 1) {
                    gender = "m";
                } else {
                    gender = "f";
                }
                imgUri = (String) hashMap.get("headimgurl");
                location = (String) hashMap.get("city");
                if (TextUtils.isEmpty(location)) {
                    location = (String) hashMap.get("country");
                }
            } else {
                // QQ
                openId = platform.getDb().getUserId();
                nickName = (String) hashMap.get("nickname");
                String gd = (String) hashMap.get("gender");
                // The two gender words QQ returns map to "m" and "f"; any other value, including
                // null, gives "n".
                if ("男".equals(gd)) {
                    gender = "m";
                } else if ("女".equals(gd)) {
                    gender = "f";
                } else {
                    gender = "n";
                }
                imgUri = (String) hashMap.get("figureurl_qq_1");
                // Falls back from province to city, where the WeChat branch falls back from city
                // to country.
                location = (String) hashMap.get("province");
                if (TextUtils.isEmpty(location)) {
                    location = (String) hashMap.get("city");
                }
            }
            // The server's answer comes back through onResponse or onError(String), like an
            // account login.
            NewsApi.thirdPartyLogin(loginType, openId, nickName, gender, location, imgUri, this);
        } else {
            // An empty profile is treated as a failed authorization.
            showProgress(false);
            Toast.makeText(this, "授权失败.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits on the custom login action or on a plain Enter key, reported as
                // IME_NULL.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        TextView loginButton = (TextView) findViewById(R.id.email_sign_in_button);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        formView = findViewById(R.id.email_login_form);
        progressView = findViewById(R.id.login_progress);
        registerAction = (TextView) findViewById(R.id.login_action_register);
        changePasswordAction = (TextView) findViewById(R.id.login_action_changed);
        View showPassword = findViewById(R.id.show_password);
        showPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to the plain text class drops the password variation, so the entered
                // text becomes visible; nothing in this screen switches it back.
                passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        View wechatLogin = findViewById(R.id.login_wechat);
        View qqLogin = findViewById(R.id.login_qq);
        View weiboLogin = findViewById(R.id.login_weibo);
        // The three platform buttons and the register and change-password links all share this
        // activity's onClick.
        wechatLogin.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        weiboLogin.setOnClickListener(this);
        registerAction.setOnClickListener(this);
        changePasswordAction.setOnClickListener(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onError(String error) {
        showProgress(false);
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        String platForm;
        switch (view.getId()) {
            case R.id.login_wechat:
                loginType = 3;
                platForm = Wechat.NAME;
                break;
            case R.id.login_qq:
                loginType = 2;
                platForm = QQ.NAME;
                break;
            case R.id.login_weibo:
                loginType = 1;
                platForm = SinaWeibo.NAME;
                break;
            case R.id.login_action_register:
                SignUpActivity.signUp(this);
                finish();
                return;
            case R.id.login_action_changed:
                FullWebViewActivity.start(this, HttpHelper.url("http://my.galdeza.com/galdeza_ucloud/static/yhcloud/verifyMode.html?appId=YOUR_APP_ID"), getString(R.string.title_activity_reset));
                return;
            default:
                return;
        }
        // loginType stays set even when getPlatform returns null and no authorization starts.
        Platform platform = ShareSDK.getPlatform(platForm);
        authorizePlatform(platform);
    }
}
