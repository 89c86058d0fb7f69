/*
 * Runs one step of a multi-step phone number change, chosen by the "argsState" integer argument.
 * In state 2 the page offers only a submit button that reports the step to the host. Other states
 * show a form where the new number is checked on each edit and an SMS code can be requested, with
 * a countdown from SmsTimerManager blocking repeat requests; the number and code are then sent
 * through HttpHelper.updatePhone. After a successful update the number is saved in UserService and
 * next() passes the current state to the host's OnInteractionListener.onNext. The host activity
 * must implement that interface, and the lifecycle overrides wrap the super calls with tracing
 * hooks.
 */
package com.sydarel.newsconference.views.user.settings.change;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.toolbox.SmsTimerManager;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.widget.TextWatcherAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.lorvidor.library.http.core.response.base.Listener;

@NBSInstrumented
public class ChangeMobileFragment extends Fragment {

    public NBSTraceUnit _nbs_trace;

    /**
     * Stays 0 when no arguments are set; the values 1 and 2 pick layout and behaviour in
     * onCreateView and onViewCreated.
     */
    private int mState;
    /**
     * Both start true so the submit button stays unselected until phone and code have each passed
     * validation.
     */
    private boolean mMobileError = true;
    private boolean mCodeError = true;
    private Button mSubmitButton;

    private View mFromView;
    private View mProgressView;

    private EditText mMobileView;
    private EditText mCodeView;

    private TextInputLayout mInputMobileView;
    private TextInputLayout mInputCodeView;

    private TextView mGetCodeView;
    private SmsTimerManager.TimerHandler mTimerHandler;

    private OnInteractionListener mListener;

    /**
     * Callbacks for the code request. Success starts the countdown and clears the code error,
     * while failure stops the timer and shows the server message under the code field. Both paths
     * deselect the get-code view that attemptGetCode selected.
     */
    private Listener<String> mCodeListener = new Listener<String>() {

        @Override
        public void onError(int rspCode, String strMsg) {
            App.showProgress(mProgressView, mFromView, false);
            mGetCodeView.setSelected(false);
            mTimerHandler.stopTimer();
            mInputCodeView.setError(strMsg);
        }

        @Override
        public void onResponse(boolean fromCache, String result) {
            App.showProgress(mProgressView, mFromView, false);
            mGetCodeView.setSelected(false);
            mTimerHandler.startTimer();
            mInputCodeView.setError(null);
        }
    };

    /**
     * After the server accepts the new number, it is kept in the stored user and next() hands the
     * current state to the host.
     */
    private Listener<String> mUpdateListener = new Listener<String>() {

        @Override
        public void onError(int rspCode, String strMsg) {
            App.showProgress(mProgressView, mFromView, false);
            mInputCodeView.setError(strMsg);
        }

        @Override
        public void onResponse(boolean fromCache, String result) {
            App.showProgress(mProgressView, mFromView, false);
            // Saves the typed number, because the response string is not used.
            UserService.getInstance().setMobile(mMobileView.getText().toString());
            next();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments mState stays 0.
        if (getArguments() != null) {
            mState = getArguments().getInt("argsState");
        }
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment", container);
        View view;
        // Only state 1 uses fragment_phone2; every other value, including 0, inflates
        // fragment_phone3.
        if (mState == 1) {
            view =  inflater.inflate(R.layout.fragment_phone2, container, false);
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment");
            return view;
        } else {
            view = inflater.inflate(R.layout.fragment_phone3, container, false);
            NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment");
            return view;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSubmitButton = (Button) view.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // In state 2 the button only advances; in every other state a click validates the
                // form and sends the update.
                if (mState == 2) {
                    next();
                } else {
                    attemptUpdateMobile();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // State 2 has no form, so the button is marked ready at once and the form fields stay
        // null; every other state binds and wires the form.
        if (mState == 2) {
            mSubmitButton.setSelected(true);
        } else {
            mFromView = view.findViewById(R.id.change_mobile_from);
            mProgressView = view.findViewById(R.id.progress);

            mInputMobileView = (TextInputLayout)view.findViewById(R.id.input_phone);
            mInputCodeView = (TextInputLayout)view.findViewById(R.id.input_code);

            mMobileView = (EditText) view.findViewById(R.id.phone);
            mCodeView = (EditText) view.findViewById(R.id.code);

            mGetCodeView = (TextView) view.findViewById(R.id.get_code);

            mMobileView.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    checkPhoneError();
                }
            });


            mCodeView.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    checkCodeError();
                }
            });

            // The listener field is already set at this point, because field initializers run when
            // the fragment is constructed, before any lifecycle call.
            mTimerHandler = SmsTimerManager.newTimerHandler("ChangeMobile", mOnTimerChangedListener);

            mGetCodeView = (TextView) view.findViewById(R.id.get_code);
            // If the handler's countdown is already running, the get-code view is shown as
            // selected at once.
            mGetCodeView.setSelected(mTimerHandler.isRunning());
            mGetCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // While the countdown runs, a second request is refused with a message under
                    // the code field.
                    if (mTimerHandler.isRunning()) {
                        mInputCodeView.setError("验证码已发送，请耐心等待");
                    } else {
                        attemptGetCode();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            App.showProgress(mProgressView, mFromView, false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnInteractionListener or attaching throws at once, so
        // next() has a listener from attach until onDetach clears it.
        if (context instanceof OnInteractionListener) {
            mListener = (OnInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void next() {
        // Advances only when the button is selected, which in form states means both flags are
        // false; the null check covers a response that arrives after detach.
        if (mSubmitButton.isSelected()) {
            if (mListener != null) {
                mListener.onNext(mState);
            }
        }
    }

    private void invalidateButton() {
        if (!mMobileError && !mCodeError) {
            mSubmitButton.setSelected(true);
        } else {
            mSubmitButton.setSelected(false);
        }
    }

    /**
     * Returns true for empty text, for anything other than exactly 11 digits, or for the number
     * already on the account. For example "12345" fails isPhoneValid and shows the invalid-phone
     * error.
     */
    private boolean checkPhoneError() {
        mInputMobileView.setError(null);
        String phone = mMobileView.getText().toString();
        boolean cancel = false;
        int error = 0;

        if (TextUtils.isEmpty(phone)) {
            error = R.string.error_field_required;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            error = R.string.error_invalid_phone;
            cancel = true;
        } else if (isPhoneSameValid(phone)) {
            error = R.string.error_invalid_phone_repeat;
            cancel = true;
        }

        mMobileError = cancel;
        if (cancel) {
            // checkCodeError calls this on every code keystroke, so focus stays in the code field
            // instead of jumping back to the number while its error is shown.
            if (!mCodeView.hasFocus()) {
                mMobileView.requestFocus();
            }
            mInputMobileView.setError(getString(error));
        }

        invalidateButton();
        return cancel;
    }

    private boolean checkCodeError() {
        // An invalid number ends the code check early: mCodeError keeps its previous value and
        // checkPhoneError has already unselected the button.
        if (checkPhoneError()) {
            return true;
        }

        mInputCodeView.setError(null);
        String code = mCodeView.getText().toString();
        boolean cancel = false;
        int error = 0;

        if (TextUtils.isEmpty(code)) {
            error = R.string.error_field_required;
            cancel = true;
        } else if (!isCodeValid(code)) {
            error = R.string.error_invalid_code;
            cancel = true;
        }

        mCodeError = cancel;
        if (cancel) {
            mCodeView.requestFocus();
            mInputCodeView.setError(getString(error));
        }

        invalidateButton();
        return cancel;
    }

    private boolean isPhoneValid(String phone) {
        return phone.matches("^\\d{11}$");
    }

    // True when the entered number is the one already bound to the account
    private boolean isPhoneSameValid(String phone) {
        String mobile = UserService.getInstance().getUser().getMobile();
        // An account with no stored number never counts as a repeat.
        return !TextUtils.isEmpty(mobile) && phone.equals(mobile);
    }

    private boolean isCodeValid(String code) {
        // Any non-empty code passes here; whether it matches is decided by the update request.
        return !TextUtils.isEmpty(code);
    }

    private void attemptGetCode() {
        if (checkPhoneError()) {
            return;
        }

        String phone = mMobileView.getText().toString();

        // Marked selected before the request so the view looks busy; mCodeListener clears it on
        // either result.
        mGetCodeView.setSelected(true);
        App.showProgress(mProgressView, mFromView, true);
        HttpHelper.getCode(1, phone, mCodeListener);
    }

    private void attemptUpdateMobile() {
        // checkCodeError validates the number as well, so this single call covers both fields.
        if (checkCodeError()) {
            return;
        }

        String phone = mMobileView.getText().toString();
        String code = mCodeView.getText().toString();

        App.showProgress(mProgressView, mFromView, true);
        HttpHelper.updatePhone(phone, code, mUpdateListener);
    }

    /**
     * Each tick shows the remaining seconds on the get-code view, and the finish callback restores
     * the default label. The null checks skip updates when the view was never bound, as in state
     * 2.
     */
    private SmsTimerManager.OnTimerChangedListener mOnTimerChangedListener = new SmsTimerManager.OnTimerChangedListener() {
        @Override
        public void onChanged(int second) {
            if (mGetCodeView != null) {
                mGetCodeView.setSelected(true);
                String timer = mGetCodeView.getResources().getString(R.string.code_timer_progress, second);
                mGetCodeView.setText(timer);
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

    @Override
    public void onPause() {
        // The remaining overrides only add tracing hooks around the super calls.
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment");

        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.sydarel.newsconference.views.user.settings.change.ChangeMobileFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Implemented by the host activity; onNext receives the state of the step that just finished.
     */
    public interface  OnInteractionListener {
        void onNext(int state);
    }

}
