/*
 * Drives a sign-up form in one of two modes chosen by the fragment argument: phone number plus SMS
 * code, or email, each with a password and a protocol checkbox. Text watchers re-run per-field
 * checks on every edit, and each check writes its error flag and calls invalidateButton. In phone
 * mode a get-code tap sends a code request, and its listener starts or stops a countdown that
 * rewrites the get-code label. Submitting repeats the checks, then sends a register request whose
 * listener stores the returned user and opens the main screen, or shows the server message on the
 * account field.
 */
package com.sydarel.newsconference.views.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.toolbox.SmsTimerManager;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.widget.TextWatcherAdapter;
import com.sydarel.newsconference.views.MainActivity;
import com.sydarel.newsconference.views.info.FullWebActivity;

import org.lorvidor.library.http.core.response.base.Listener;

/**
 * The view fields are assigned in onViewCreated and are read by every listener and check method
 * below.
 */
public class SignUpEmailFragment extends Fragment {

    /**
     * These are the values of the argsPosition argument. Any other value takes the email branch in
     * onViewCreated and attemptSignUp, but neither account check in checkPasswordError.
     */
    private static final int STATE_PHONE = 0;
    private static final int STATE_EMAIL = 1;

    private Button mSignUpButton;
    private View mProgressView;
    private View mSignUpFormView;
    private TextInputLayout mInputPhoneView;
    private TextInputLayout mInputEmailView;
    private TextInputLayout mInputCodeView;
    private TextInputLayout mInputPasswordView;
    private EditText mPhoneView;
    private EditText mEmailView;
    private EditText mCodeView;
    private EditText mPasswordView;
    private RadioButton mRadioButton;
    private TextView mGetCodeView;

    private SmsTimerManager.TimerHandler mTimerHandler;

    private int mCurrentState = STATE_PHONE;
    // These flags are true while the corresponding field has an error
    private boolean mAccountError = true;
    /**
     * Email mode sets this to false in onViewCreated because no code field is shown there. Phone
     * mode keeps it true until checkCodeError passes.
     */
    private boolean mCodeError = true;
    private boolean mPasswordError = true;

    private Listener<String> mCodeListener = new Listener<String>() {
        @Override
        public void onError(int code, String message) {
            mGetCodeView.setSelected(false);
            mTimerHandler.stopTimer();
            mInputCodeView.setError(message);
        }

        @Override
        public void onResponse(boolean successful, String data) {
            mGetCodeView.setSelected(false);
            mTimerHandler.startTimer();
            mInputCodeView.setError(null);
        }
    };
    private Listener<User> mUserListener = new Listener<User>() {
        @Override
        public void onError(int code, String message) {
            App.showProgress(mProgressView, mSignUpFormView, false);
            mPasswordView.setText("");
            mInputPasswordView.setError(null);
            if (mCurrentState == STATE_PHONE) {
                mInputPhoneView.setError(message);
                mInputCodeView.setError(null);
                mPhoneView.requestFocus();
            } else {
                mInputEmailView.setError(message);
                mEmailView.requestFocus();
            }
        }

        @Override
        public void onResponse(boolean successful, User data) {
            App.showProgress(mProgressView, mSignUpFormView, false);
            UserService.getInstance().setUser(data);
            MainActivity.main(getActivity());
        }
    };

    private SmsTimerManager.OnTimerChangedListener mOnTimerChangedListener = new SmsTimerManager.OnTimerChangedListener() {
        @Override
        public void onChanged(int seconds) {
            if (mGetCodeView != null) {
                mGetCodeView.setSelected(true);
                String progress = mGetCodeView.getResources().getString(R.string
                        .code_timer_progress, seconds);
                mGetCodeView.setText(progress);
            }
        }

        @Override
        public void onFinish() {
            if (mGetCodeView != null) {
                mGetCodeView.setSelected(false);
                mGetCodeView.setText(R.string.code_timer_default);
            }
        }
    };

    /**
     * position is stored under argsPosition and read back in onCreate as the mode: 0 is phone, 1
     * is email.
     */
    public static SignUpEmailFragment newInstance(int position) {
        SignUpEmailFragment fragment = new SignUpEmailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argsPosition", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SignUpEmailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the mode stays at the STATE_PHONE default.
        if (getArguments() != null) {
            mCurrentState = getArguments().getInt("argsPosition");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_email, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mProgressView = view.findViewById(R.id.progress);
        mSignUpFormView = view.findViewById(R.id.sign_up_form);
        mSignUpButton = (Button) view.findViewById(R.id.email_sign_up_button);
        mInputPhoneView = (TextInputLayout) view.findViewById(R.id.input_phone);
        mInputEmailView = (TextInputLayout) view.findViewById(R.id.input_email);
        mInputCodeView = (TextInputLayout) view.findViewById(R.id.input_code);
        mInputPasswordView = (TextInputLayout) view.findViewById(R.id.input_password);
        mPhoneView = (EditText) view.findViewById(R.id.register_phone);
        mEmailView = (EditText) view.findViewById(R.id.register_email);
        mCodeView = (EditText) view.findViewById(R.id.register_code);
        mPasswordView = (EditText) view.findViewById(R.id.register_password);

        // Only phone mode wires the get-code label, the timer and watchers for phone and code.
        // Email mode hides those views and watches just the email field.
        if (mCurrentState == STATE_PHONE) {
            mCodeError = true;
            mInputPhoneView.setVisibility(View.VISIBLE);
            mInputEmailView.setVisibility(View.GONE);
            view.findViewById(R.id.code_parent).setVisibility(View.VISIBLE);
            mGetCodeView = (TextView) view.findViewById(R.id.get_code);
            // The handler is created under the fixed key "SignUp". The label starts selected if
            // the handler already reports a running timer.
            mTimerHandler = SmsTimerManager.newTimerHandler("SignUp",
                    mOnTimerChangedListener);
            mGetCodeView.setSelected(mTimerHandler.isRunning());
            // While the timer runs, a tap only shows a toast instead of requesting another code.
            mGetCodeView.setOnClickListener(v -> {
                if (mTimerHandler.isRunning()) {
                    Toast.makeText(getContext(), "验证码已发送，请耐心等待", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    attemptGetCode();
                }
            });
            mPhoneView.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    checkPhoneError();
                }
            });
            mCodeView.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    checkCodeError();
                }
            });
        } else {
            mCodeError = false;
            mInputPhoneView.setVisibility(View.GONE);
            mInputEmailView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.code_parent).setVisibility(View.GONE);
            mEmailView.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    checkEmailError();
                }
            });
        }
        // This watcher runs checkPasswordError, which re-checks the account field first, so typing
        // a password can surface an account error.
        mPasswordView.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkPasswordError();
            }
        });
        // The keyboard Done action, or IME_NULL from an Enter key, submits the form just like the
        // button.
        mPasswordView.setOnEditorActionListener((v, id, event) -> {
            if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                attemptSignUp();
                return true;
            }
            return false;
        });
        // Opens the protocol page in FullWebActivity with the protocol title and the tapped view.
        view.findViewById(R.id.register_action_protocol).setOnClickListener(v -> FullWebActivity.web(
                getActivity(), "http://protocol.example/2016/xieyi.html",
                getString(R.string.title_activity_protocol), v));
        mRadioButton = (RadioButton) view.findViewById(R.id.protocol);
        // A tap submits whatever the button's selected state is, because attemptSignUp repeats
        // every check itself.
        mSignUpButton.setOnClickListener(v -> attemptSignUp());
    }

    private void attemptGetCode() {
        // Nothing is sent when the phone number is invalid. The label is marked selected for the
        // request and cleared by mCodeListener in both outcomes.
        if (checkPhoneError()) {
            return;
        }
        String phone = mPhoneView.getText().toString();
        mGetCodeView.setSelected(true);
        HttpHelper.getCode(1, phone, mCodeListener);
    }

    private void attemptSignUp() {
        if (mCurrentState == STATE_PHONE) {
            // Both checks run before the OR, so each field shows its error in one pass.
            // checkCodeError runs last, so its focus request wins when both fail.
            boolean accountError = checkPhoneError();
            boolean codeError = checkCodeError();
            if (accountError || codeError) {
                return;
            }
        } else {
            if (checkEmailError()) {
                return;
            }
        }
        // Re-runs the account check, then the password rules. An account failure returns early
        // without touching the password error.
        if (checkPasswordError()) {
            return;
        }
        // The protocol checkbox must be ticked; otherwise a toast is shown and nothing is sent.
        if (!mRadioButton.isChecked()) {
            Toast.makeText(getContext(), R.string.error_invalid_protocol, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        String account = mCurrentState == STATE_PHONE ? mPhoneView.getText().toString() :
                mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        // The code text is sent in both modes, although its field is hidden in email mode.
        String code = mCodeView.getText().toString();
        // Progress is shown only while a context exists, but the register request is sent either
        // way. mUserListener hides the progress again.
        if (getContext() != null) {
            App.showProgress(mProgressView, mSignUpFormView, true);
        }
        HttpHelper.register(account, password, code, mUserListener);
    }

    private void invalidateButton() {
        // Selected means ready, and all three flags must be false for that. For example, a valid
        // phone with an empty code leaves mCodeError true and the button unselected.
        if (mAccountError || mCodeError || mPasswordError) {
            mSignUpButton.setSelected(false);
        } else {
            mSignUpButton.setSelected(true);
        }
    }

    /**
     * Returns true on error, sets mAccountError to the same value, and moves focus to the phone
     * field when it fails.
     */
    private boolean checkPhoneError() {
        mInputPhoneView.setError(null);
        String phone = mPhoneView.getText().toString();
        // cancel serves as both the return value and the new mAccountError. messageId is read only
        // when cancel is true.
        boolean cancel = false;
        int messageId = 0;
        if (TextUtils.isEmpty(phone)) {
            cancel = true;
            messageId = R.string.error_field_required;
        } else if (!isPhoneValid(phone)) {
            cancel = true;
            messageId = R.string.error_invalid_phone;
        }
        mAccountError = cancel;
        if (cancel) {
            // Focus stays in the password field when this runs from checkPasswordError while the
            // user types a password.
            if (!mPasswordView.hasFocus()) {
                mPhoneView.requestFocus();
            }
            mInputPhoneView.setError(getString(messageId));
        }
        invalidateButton();
        return cancel;
    }

    private boolean checkCodeError() {
        // Unlike the account checks, a failure here always pulls focus to the code field.
        mInputCodeView.setError(null);
        String code = mCodeView.getText().toString();
        boolean cancel = false;
        int messageId = 0;
        if (TextUtils.isEmpty(code)) {
            cancel = true;
            messageId = R.string.error_field_required;
        } else if (!isCodeValid(code)) {
            cancel = true;
            messageId = R.string.error_invalid_code;
        }
        mCodeError = cancel;
        if (cancel) {
            mCodeView.requestFocus();
            mInputCodeView.setError(getString(messageId));
        }
        invalidateButton();
        return cancel;
    }

    private boolean checkEmailError() {
        mInputEmailView.setError(null);
        String email = mEmailView.getText().toString();
        boolean cancel = false;
        int messageId = 0;
        if (TextUtils.isEmpty(email)) {
            cancel = true;
            messageId = R.string.error_field_required;
        } else if (!isEmailValid(email)) {
            cancel = true;
            messageId = R.string.error_invalid_email;
        }
        // Shares mAccountError with the phone check, since only one account field is active in a
        // given mode.
        mAccountError = cancel;
        if (cancel) {
            // Focus stays in the password field when this runs from checkPasswordError.
            if (!mPasswordView.hasFocus()) {
                mEmailView.requestFocus();
            }
            mInputEmailView.setError(getString(messageId));
        }
        invalidateButton();
        return cancel;
    }

    private boolean checkPasswordError() {
        // The active mode's account check gates the password rules. With an invalid account this
        // returns true and leaves mPasswordError unchanged.
        if (mCurrentState == STATE_EMAIL && checkEmailError()) {
            return true;
        }
        if (mCurrentState == STATE_PHONE && checkPhoneError()) {
            return true;
        }
        mInputPasswordView.setError(null);
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        int messageId = 0;
        // The rules apply in order, so only the first failure is shown: empty, then length, then
        // type.
        if (TextUtils.isEmpty(password)) {
            cancel = true;
            messageId = R.string.error_field_required;
        } else if (!isPasswordLongEnough(password)) {
            cancel = true;
            messageId = R.string.error_invalid_password;
        } else if (!isPasswordType(password)) {
            cancel = true;
            messageId = R.string.error_invalid_password_type;
        }
        mPasswordError = cancel;
        if (cancel) {
            mPasswordView.requestFocus();
            mInputPasswordView.setError(getString(messageId));
        }
        invalidateButton();
        return cancel;
    }

    private boolean isPhoneValid(String phone) {
        // Requires exactly eleven digits. 13800138000 passes, while a ten-digit number or one
        // containing a plus sign or spaces fails.
        return phone.matches("^\\d{11}$");
    }

    private boolean isEmailValid(String email) {
        // Surrounding whitespace is accepted, so " a.b@x-y.com " passes, and attemptSignUp sends
        // the text as typed. "a@b" fails because a dot and a final letters-only label are
        // required.
        return email.matches("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
    }

    private boolean isCodeValid(String code) {
        // Accepts any non-empty text; no length or digit rule is applied here.
        return !TextUtils.isEmpty(code);
    }

    private boolean isPasswordLongEnough(String password) {
        // Needs at least five characters: abcd fails and abcde passes.
        return password.length() > 4;
    }

    // Rejects passwords made only of letters or only of digits
    private boolean isPasswordType(String password) {
        // Empty text never reaches the digit pattern, because checkPasswordError rejects it first.
        // For example, abcde and 12345 fail, while abc12 and ab_cd pass.
        return !password.matches("^[A-Za-z]+$") && !password.matches("^[0-9]*$");
    }

}
