/*
 * Sign-in screen that accepts an email or 11-digit phone account with a password, or hands off to
 * QQ, WeChat or Weibo authorization. Each edit to either field re-runs validation, which sets the
 * two error flags and the sign-in button's selected state. attemptLogin sends the credentials only
 * when both checks pass. Third-party sign-in records the chosen type, asks the platform for the
 * user profile, then maps that profile's fields into HttpHelper.loginElse. Both paths end in
 * mUserListener, which hides the progress view and then either shows the server error or stores
 * the user and closes the screen.
 */
package com.sydarel.newsconference.views.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.widget.TextWatcherAdapter;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

import org.lorvidor.library.http.core.response.base.Listener;

@NBSInstrumented
public class SignInActivity extends AppCompatActivity {
    public NBSTraceUnit _nbs_trace;

    // 账号
    private boolean mAccountError = true;
    // 密码
    private boolean mPasswordError = true;

    // 1 = 微博, 2 = QQ, 3 = 微信
    private int mCurrentSignInType = 0;

    /**
     * Launches this screen from the caller, passing a scene-transition bundle built from the given
     * views so they can act as shared elements.
     */
    public static void signIn(Activity activity, View... sharedElements) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, sharedElements);
        ActivityCompat.startActivity(activity, new Intent(activity, SignInActivity.class), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it as the last
        // step, so the whole setup is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);
        setContentView(R.layout.activity_sign_in);

        // 设置标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_sign_in);

        mAccountView = (EditText) findViewById(R.id.email);
        mInputAccountView = (TextInputLayout) findViewById(R.id.email_input);
        // Every change to the account text re-validates it at once, so the error label and the
        // button state follow the input while typing.
        mAccountView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkAccountError();
            }
        });
        mPasswordView = (EditText) findViewById(R.id.password);
        mInputPasswordView = (TextInputLayout) findViewById(R.id.password_input);
        // Password edits run checkPasswordError, which re-checks the account first.
        mPasswordView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                checkPasswordError();
            }
        });
        // IME_NULL covers the hardware Enter key. For it or the keyboard's Done action, the event
        // is consumed and login is attempted; any other action falls through to default handling.
        mPasswordView.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });

        mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        // A click runs the same validation, so an invalid form shows its errors instead of sending
        // a request. The selected state from invalidateButton is only visual and does not block
        // the click.
        mSignInButton.setOnClickListener(v -> attemptLogin());

        mLoginFormView = findViewById(R.id.email_login_form);
        mProgressView = findViewById(R.id.progress);

        // The tapped view becomes the shared element of the sign-up screen's transition.
        findViewById(R.id.login_action_register).setOnClickListener(v -> SignUpActivity.signUp(SignInActivity.this, v));
        findViewById(R.id.login_action_reset).setOnClickListener(v ->
                FullWebActivity.web(this, HttpHelper.url("http://my.galdeza.com/galdeza_ucloud/static/yhcloud/verifyMode.html?appId=YOUR_APP_ID"), getString(R.string.title_activity_reset), v));

        // These type codes must match the branches in attemptLoginElse and onComplete: 2 is QQ, 3
        // is WeChat and 1 is Weibo.
        findViewById(R.id.login_qq).setOnClickListener(v -> attemptLoginElse(2));
        findViewById(R.id.login_wechat).setOnClickListener(v -> attemptLoginElse(3));
        findViewById(R.id.login_weibo).setOnClickListener(v -> attemptLoginElse(1));

        // The screen starts with the form shown and the progress hidden. Each request path later
        // switches this to true, and its listener switches it back to false.
        App.showProgress(mProgressView, mLoginFormView, false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Enter and Exit instrumentation calls are paired on both return paths.
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item, this);
        // 连接到父级Activity
        if (android.R.id.home == item.getItemId()) {
            // Up navigation finishes with the reverse transition instead of starting a parent
            // activity.
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    //----------------------------------------------------------------------------------------------
    private TextInputLayout mInputAccountView;
    private EditText mAccountView;

    private TextInputLayout mInputPasswordView;
    private EditText mPasswordView;

    private View mProgressView;
    private View mLoginFormView;

    private Button mSignInButton;

    /**
     * Login proceeds only when checkPasswordError returns false. That call re-runs the account
     * check first, so both fields must pass. The progress stays until mUserListener reports back.
     */
    private void attemptLogin() {
        // Example: account 12345678901 with password abc12 passes both checks, so the credentials
        // are sent. Password 12345 fails isPasswordType, so nothing is sent.
        if (!checkPasswordError()) {
            String account = mAccountView.getText().toString();
            String password = mPasswordView.getText().toString();

            App.showProgress(mProgressView, mLoginFormView, true);
            HttpHelper.login(account, password, mUserListener);
        }
    }

    /**
     * Picks the SDK platform for the type code. An unknown code yields null and returns before
     * mCurrentSignInType or the progress view change, so the screen stays as it was.
     */
    private void attemptLoginElse(int type) {
        Platform platform = null;
        if (type == 2) {
            platform = ShareSDK.getPlatform(QQ.NAME);
        } else if (type == 3) {
            platform = ShareSDK.getPlatform(Wechat.NAME);
        } else if (type == 1) {
            platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        }
        if (platform == null) {
            return;
        }
        // This is stored before the request because onComplete reads it to choose which profile
        // keys to parse.
        mCurrentSignInType = type;
        // SSOSetting(false) is applied only when the platform holds no valid authorization.
        if (!platform.isAuthValid()) {
            platform.SSOSetting(false);
        }
        platform.setPlatformActionListener(mPlatformListener);
        // Requests the user's profile; every outcome arrives in mPlatformListener, and each of its
        // callbacks hides the progress.
        platform.showUser(null);
        App.showProgress(mProgressView, mLoginFormView, true);
    }

    /**
     * The button is selected only when both flags are false. Both start true, so it stays
     * unselected until each field has passed a check.
     */
    private void invalidateButton() {
        boolean hasError = mAccountError || mPasswordError;
        if (!hasError) {
            mSignInButton.setSelected(true);
        } else {
            mSignInButton.setSelected(false);
        }
    }

    private boolean checkAccountError() {
        // 重置错误
        mInputAccountView.setError(null);

        // 保留登陆账号
        String account = mAccountView.getText().toString();

        boolean cancel = false;
        String error = "";
        View focusView = null;

        if (TextUtils.isEmpty(account)) {
            error = getString(R.string.error_field_required);
            cancel = true;
            focusView = mAccountView;
        } else if (!isEmailValid(account) && !isPhoneValid(account)) {
            error = getString(R.string.error_invalid_account);
            cancel = true;
            focusView = mAccountView;
        }

        // true here means an error was found.
        mAccountError = cancel;

        if (cancel) {
            // 错误，聚焦到邮箱/手机号输入：
            if (!mPasswordView.hasFocus()) {
                focusView.requestFocus();
            }
            mInputAccountView.setError(error);
        }

        invalidateButton();
        return cancel;
    }

    /**
     * Returns true on error. The password must be non-empty, longer than four characters, and not
     * made only of letters or only of digits. For example, abcd fails on length, abcde fails on
     * type, and abc12 passes.
     */
    private boolean checkPasswordError() {
        // An account error returns early and leaves the password error and mPasswordError as
        // they were. It runs on every password edit, so the account check leaves the focus in the
        // password field.
        if (checkAccountError()) {
            return true;
        }

        mInputPasswordView.setError(null);

        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        String error = "";
        View focusView = null;
        // 检查如果用户输入的密码是否格式正确
        if (TextUtils.isEmpty(password)) {
            error = getString(R.string.error_field_required);
            cancel = true;
            focusView = mPasswordView;
        } else if (!isPasswordLongEnough(password)) {
            error = getString(R.string.error_invalid_password);
            cancel = true;
            focusView = mPasswordView;
        } else if (!isPasswordType(password)) {
            error = getString(R.string.error_invalid_password_type);
            cancel = true;
            focusView = mPasswordView;
        }

        mPasswordError = cancel;

        if (cancel) {
            //将用户的焦点集中到出现错误的输入框上
            focusView.requestFocus();
            mInputPasswordView.setError(error);
        }

        invalidateButton();

        return cancel;
    }

    private boolean isEmailValid(String email) {
        // Allows surrounding whitespace and a local part that starts with a word character. The
        // domain must end in a dot followed by letters only.
        String regex = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        return email.matches(regex);
    }

    private boolean isPhoneValid(String phone) {
        String regex = "^\\d{11}$";
        return phone.matches(regex);
    }

    private boolean isPasswordLongEnough(String password) {
        // Needs five characters or more; a length of 4 fails.
        return password.length() > 4;
    }

    private boolean isPasswordType(String password) {
        String regex = "^[A-Za-z]+$";
        // False when the text is only ASCII letters or only digits. The digit pattern also matches
        // empty text, but checkPasswordError rejects that earlier.
        return !(password.matches(regex) || password.matches("^[0-9]*$"));
    }

    //---------------------------------------------------------------------------------------------
    private Listener<User> mUserListener = new Listener<User>() {
        // Server errors show on the account field with any password error cleared, and focus
        // returns there for a retry.
        @Override
        public void onError(int errorCode, String errorMessage) {
            App.showProgress(mProgressView, mLoginFormView, false);

            mInputAccountView.setError(errorMessage);
            mInputPasswordView.setError(null);

            mAccountView.requestFocus();
        }

        @Override
        public void onResponse(boolean cache, User user) {
            App.showProgress(mProgressView, mLoginFormView, false);

            // The user is stored before the screen finishes with the reverse transition.
            UserService.getInstance().setUser(user);

            ActivityCompat.finishAfterTransition(SignInActivity.this);
        }
    };

    /**
     * Handles the outcome of showUser. onError and onCancel hide the progress at once, while a
     * successful profile is forwarded to the server and mUserListener hides the progress later.
     */
    private PlatformActionListener mPlatformListener = new PlatformActionListener() {

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            // A null profile map is treated as an authorization failure.
            if (data != null) {
                String nickname = null;

                String openId = null;
                // Sex defaults to n. The Weibo branch replaces it with the raw gender value.
                String sex = "n";

                String imgUrl = null;
                String addr = null;

                // Each platform uses different profile keys: type 1 reads Weibo keys, type 3 reads
                // WeChat keys, and any other value is handled as QQ.
                if (mCurrentSignInType == 1) {
                    nickname = (String) data.get("name");

                    openId = (String) data.get("idstr");
                    sex = (String) data.get("gender");

                    imgUrl = (String) data.get("avatar_hd");
                    addr = (String) data.get("location");
                } else if (mCurrentSignInType == 3) {
                    nickname = (String) data.get("nickname");

                    openId = (String) data.get("openid");
                    // WeChat sends sex as a number: 0 maps to n, 1 to m, and any other value to f.
                    int sexCode = (Integer) data.get("sex");
                    if (sexCode == 0) {
                        sex = "n";
                    } else if (sexCode == 1) {
                        sex = "m";
                    } else {
                        sex = "f";
                    }

                    imgUrl = (String) data.get("headimgurl");
                    addr = (String) data.get("city");
                    // Falls back from city to country when the city is empty.
                    if (TextUtils.isEmpty(addr)) {
                        addr = (String) data.get("country");
                    }
                } else {
                    // For QQ, the open id comes from the SDK's stored user id, not from the
                    // profile map.
                    openId = platform.getDb().getUserId();
                    nickname = (String) data.get("nickname");

                    String temp = (String) data.get("gender");
                    // The gender text for male or female maps to m or f; any other value,
                    // including null, gives n.
                    if ("男".equals(temp)) {
                        sex = "m";
                    } else if ("女".equals(temp)) {
                        sex = "f";
                    } else {
                        sex = "n";
                    }

                    imgUrl = (String) data.get("figureurl_qq_1");
                    addr = (String) data.get("province");
                    // Uses the province first, then the city if the province is empty.
                    if (TextUtils.isEmpty(addr)) {
                        addr = (String) data.get("city");
                    }
                }

                // The progress stays visible here; mUserListener hides it when the server answers.
                HttpHelper.loginElse(mCurrentSignInType, openId, nickname, sex, addr, imgUrl, mUserListener);
            } else {
                Toast.makeText(SignInActivity.this, "授权失败.", Toast.LENGTH_SHORT).show();
                App.showProgress(mProgressView, mLoginFormView, false);
            }
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Toast.makeText(SignInActivity.this, "授权错误.", Toast.LENGTH_SHORT).show();
            App.showProgress(mProgressView, mLoginFormView, false);
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Toast.makeText(SignInActivity.this, "授权终止.", Toast.LENGTH_SHORT).show();
            App.showProgress(mProgressView, mLoginFormView, false);
        }
    };

    /**
     * The remaining overrides only wrap the superclass call with NBS instrumentation and change no
     * behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
