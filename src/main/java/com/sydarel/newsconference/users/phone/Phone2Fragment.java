/*
 * Step 2 of the phone change, which binds a new number. Requesting a code validates the number and
 * records it in pendingPhone. Submitting sends pendingPhone and the typed code to bindPhone with
 * this fragment as listener. On success the new number is stored in App.user and persisted, and
 * the host moves on to step 3.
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
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.newhttp.NewsApi;

public class Phone2Fragment extends BasePhoneFragment implements Response.Listener {
    private EditText newPhoneInput, codeInput;
    private View getCodeButton;
    private TextView submitButton;
    /**
     * The number captured when the code was requested; this, not the current text of the input, is
     * what gets bound.
     */
    private String pendingPhone;

    /**
     * Only checks that a code was typed; the code itself is checked by the server in bindPhone.
     */
    private void submitForm() {
        // Reset errors.
        codeInput.setError(null);

        // Store values at the time of the attempt.
        String code = codeInput.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // Check for a valid code, if the user entered one.
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.error_field_required));
            focusView = codeInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't go on and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            NewsApi.bindPhone(pendingPhone, code, this);
        }
    }

    private void sendVerificationCode() {
        // Reset errors.
        newPhoneInput.setError(null);

        // Store values at the time of the attempt.
        String phone = newPhoneInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid phone number.
        if (TextUtils.isEmpty(phone)) {
            newPhoneInput.setError(getString(R.string.error_field_required));
            focusView = newPhoneInput;
            cancel = true;
        } else if (!isValidPhone(phone)) {
            newPhoneInput.setError(getString(R.string.error_invalid_phone));
            focusView = newPhoneInput;
            cancel = true;
        } else if (phone.equals(App.user.getMobile())) {
            newPhoneInput.setError("您已绑定该手机号.");
            focusView = newPhoneInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't go on and focus the
            // form field with an error.
            focusView.requestFocus();
            return;
        }
        // Stored before the request so that a later submit binds the number the code was sent to.
        pendingPhone = phone;
        getCodeButton.setSelected(true);
        NewsApi.requestPhoneCode(new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String errorMessage) {
                getCodeButton.setSelected(false);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }, 1, phone);
    }

    private boolean isValidPhone(String phone) {
        return phone.length() == 11;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newPhoneInput = (EditText) view.findViewById(R.id.phone);
        submitButton = (TextView) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        codeInput = (EditText) view.findViewById(R.id.code);
        getCodeButton = view.findViewById(R.id.get_code);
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
    }

    @Override
    public void onResponse(Object response) {
        onPhoneBound((String) response);
    }

    /**
     * Called only for a successful bindPhone reply; it advances the flow and updates both the
     * in-memory user and the saved mobile.
     */
    public void onPhoneBound(String result) {
        notifyListener();
        App.user.setMobile(pendingPhone);
        TextSizeSettings.saveMobile(pendingPhone);
        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives bindPhone failures and re-enables the code button; the toast shows a fixed
     * connection error, not errorMessage.
     */
    @Override
    public void onError(String errorMessage) {
        getCodeButton.setSelected(false);
        Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_SHORT).show();
    }
}
