/*
 * Step 1 of the phone change, which confirms that the user controls the number already on the
 * account. A six-digit code is generated on the device, kept in sentCode and passed to the server
 * with the phone number. The form passes only when the typed code equals sentCode and the typed
 * phone equals App.user's mobile. If the account has no mobile, the step is skipped at once.
 */
package com.sydarel.newsconference.users.phone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.newhttp.NewsApi;

import java.security.SecureRandom;
import java.util.Random;

public class Phone1Fragment extends BasePhoneFragment {
    private EditText phoneInput, codeInput;
    private TextView submitButton, getCodeButton;
    /**
     * 验证码仅在本次程序运行时有效。
     */
    private String sentCode;

    /**
     * Both fields are checked on every submit, so both can show errors at once. Focus goes to the
     * last field flagged, which is the phone field when both fail.
     */
    private void submitForm() {
        // Reset errors.
        codeInput.setError(null);
        phoneInput.setError(null);

        String code = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        boolean cancel = false;
        View focusView = null;
        // Check for a valid code, if the user entered one.
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.error_field_required));
            focusView = codeInput;
            cancel = true;
        } else if (!matchesSentCode(code)) {
            codeInput.setError(getString(R.string.action_change_phone));
            focusView = codeInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(R.string.error_field_required));
            focusView = phoneInput;
            cancel = true;
        } else if (!phone.equals(App.user.getMobile())) {
            phoneInput.setError(getString(R.string.error_invalid_phone_error));
            focusView = phoneInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't go on and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            notifyListener();
        }
    }

    /**
     * Only the length check is applied here; matching against the account number happens at
     * submit.
     */
    private void sendVerificationCode() {
        // Reset errors.
        phoneInput.setError(null);

        // Store values at the time of the attempt.
        String phone = phoneInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            phoneInput.setError(getString(R.string.error_field_required));
            focusView = phoneInput;
            cancel = true;
        } else if (!isValidPhone(phone)) {
            phoneInput.setError(getString(R.string.error_invalid_phone));
            focusView = phoneInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't go on and focus the
            // form field with an error.
            focusView.requestFocus();
            return;
        }

        // 发送Code，先用随机生成的Code代替

        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Each of the six passes appends one digit from 0 to 9, so leading zeros are kept and
        // codes run from 000000 to 999999.
        for (int i = 0; i < 6; i++) {
            builder.append("" + random.nextInt(10));
        }
        sentCode = builder.toString();
        // While selected, the button's click handler only shows a wait toast instead of sending
        // again.
        getCodeButton.setSelected(true);
        NewsApi.sendVerificationCode(new Response.Listener<User>() {
            @Override
            public void onResponse(User user) {
                getCodeButton.setSelected(false);
                String code = user.getErrorCode();
                String message = user.getErrorMessage();
                // When the server reports a non-zero code, sentCode is cleared so no typed code
                // can match.
                if (!"0".equals(code)) {
                    sentCode = null;
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                getCodeButton.setSelected(false);
                Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                sentCode = null;
            }
        }, "2", phone, sentCode);
    }

    /**
     * Counts characters only, so any 11-character string passes.
     */
    private boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }

    /**
     * Returns false while sentCode is null, that is, before a code is sent or after a send has
     * failed.
     */
    private boolean matchesSentCode(String code) {
        return code.equals(sentCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        phoneInput = (EditText) view.findViewById(R.id.phone_phone);

        String mobile = App.user.getMobile();
        // Without an account number there is nothing to verify, so the flow moves to step 2 and
        // the buttons are never wired.
        if (TextUtils.isEmpty(mobile)) {
            notifyListener();
            return;
        }

        phoneInput.setText(mobile);
        submitButton = (TextView) view.findViewById(R.id.goto_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        getCodeButton = (TextView) view.findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCodeButton.isSelected()) {
                    Toast.makeText(getActivity(), "验证码已发送，请耐心等待", Toast.LENGTH_SHORT).show();
                } else {
                    sendVerificationCode();
                }
            }
        });

        codeInput = (EditText) view.findViewById(R.id.phone_code);
    }
}
