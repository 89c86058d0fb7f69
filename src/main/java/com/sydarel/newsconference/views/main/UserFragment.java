/*
 * Shows the user's profile card and a menu of account actions, switching between a sign-in prompt
 * and the profile details according to UserService's login state. onViewCreated looks up the
 * views, attaches click handlers that open the sign-in, settings, notice, favourites, feedback and
 * service screens, and then calls updateUI. updateUI runs again whenever the activity's
 * shared-element transition ends, so the card is re-read from the stored user. Lifecycle overrides
 * wrap the framework calls with trace-session hooks.
 */
package com.sydarel.newsconference.views.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.views.info.FullWebActivity;
import com.sydarel.newsconference.views.user.SignInActivity;
import com.sydarel.newsconference.views.user.settings.FavoritesActivity;
import com.sydarel.newsconference.views.user.settings.FeedbackActivity;
import com.sydarel.newsconference.views.user.settings.NoticeActivity;
import com.sydarel.newsconference.views.user.settings.SettingsActivity;
import com.sydarel.newsconference.views.user.settings.UserSettingsActivity;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@SuppressWarnings("ConstantConditions")
@NBSInstrumented
public class UserFragment extends Fragment {

    public NBSTraceUnit _nbs_trace;
    /**
     * These view fields are assigned in onViewCreated, and updateUI reads all of them, so updateUI
     * must not run before that.
     */
    private TextView mLogin;
    private LinearLayout mContent;
    private SimpleDraweeView mAvatar;
    private TextView mNick;
    private TextView mEmail;
    private TextView mPhone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // The callback is registered on the host activity, not on the fragment, and only when
            // an activity is attached at create time.
            ActivityCompat.setExitSharedElementCallback(
                    getActivity(),
                    new SharedElementCallback() {
                        @Override
                        public void onSharedElementEnd(List<String> names, List<View> sharedElements, List<View> sharedElementSnapshots) {
                            // Any SimpleDraweeView that took part in the transition is made
                            // visible again before the profile is refreshed.
                            for (View view : sharedElements)
                                if (view instanceof SimpleDraweeView)
                                    view.setVisibility(View.VISIBLE);
                            updateUI();

                        }
                    });
        }
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.UserFragment", container);
        View view = inflater.inflate(R.layout.fragment_main_user, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.UserFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        mLogin = (TextView) view.findViewById(R.id.user_action_login);
        mContent = (LinearLayout) view.findViewById(R.id.user_info_content);
        mAvatar = (SimpleDraweeView) view.findViewById(R.id.head_icon);
        mNick = (TextView) view.findViewById(R.id.username);
        mEmail = (TextView) view.findViewById(R.id.email);
        mPhone = (TextView) view.findViewById(R.id.phone);

        mLogin.setOnClickListener(v -> {
            // User Login
            SignInActivity.signIn(getActivity(), v);
        });

        // The profile area and the avatar open the same settings screen, and both do nothing while
        // signed out. The avatar, nickname and info parent views are passed along to that screen.
        mContent.setOnClickListener(v -> {
            // User Info Settings;
            if (!UserService.hasLogin()) return;
            UserSettingsActivity.settings(getActivity(), mAvatar, mNick, view.findViewById(R.id.user_info_parent));
        });
        mAvatar.setOnClickListener(v -> {
            // User Info Settings;
            if (!UserService.hasLogin()) return;
            UserSettingsActivity.settings(getActivity(), mAvatar, mNick, view.findViewById(R.id.user_info_parent));
        });

        view.findViewById(R.id.user_action_notify).setOnClickListener(v -> {
            // User Notify;
            NoticeActivity.notice(getActivity(), v);
        });

        view.findViewById(R.id.user_action_collection).setOnClickListener(v -> {
            // User Collection;
            FavoritesActivity.favor(getActivity(), v);
        });

        view.findViewById(R.id.user_action_connect).setOnClickListener(v -> {
            // User connect;
            FeedbackActivity.feedback(getActivity(), v);
        });

        view.findViewById(R.id.user_action_settings).setOnClickListener(v -> {
            // User Settings
            SettingsActivity.settings(getActivity(), v);
        });

        view.findViewById(R.id.user_action_service).setOnClickListener(v -> {
            // Service page
            FullWebActivity.web(getActivity(), HttpHelper.url("http://203.0.113.10/index.html"), getString(R.string.user_item_title_card), v);
        });

        // This is the initial fill; later refreshes come from the transition callback.
        updateUI();
    }

    private void updateUI() {
        // Visibility changes are posted to each view's queue, so they apply on a later UI-thread
        // pass, while the text and image updates below apply at once. INVISIBLE keeps the hidden
        // view's space, so the layout does not shift when the two states swap.
        if (!UserService.hasLogin()) {
            mLogin.post(() -> mLogin.setVisibility(View.VISIBLE));
            mContent.post(() -> mContent.setVisibility(View.INVISIBLE));
            mAvatar.setImageURI("");

        } else {
            mLogin.post(() -> mLogin.setVisibility(View.INVISIBLE));
            mContent.post(() -> mContent.setVisibility(View.VISIBLE));
            // getUser is read only after hasLogin returns true. A nickname or email that is null
            // or empty shows as "--".
            User user = UserService.getInstance().getUser();
            String nickname = user.getNickname();
            String email = user.getEmail();
            String phone = user.getMobile();
            mNick.setText(TextUtils.isEmpty(nickname) ? "--" : nickname);
            mEmail.setText(TextUtils.isEmpty(email) ? "--" : email);
            if (!TextUtils.isEmpty(phone)) {
                // Keeps the first 3 characters and everything from index 7 on, replacing indexes 3
                // to 6 with four asterisks, so "13812345678" becomes "138****5678", within the
                // length of the number.
                phone = phone.substring(0, Math.min(3, phone.length())) + "****" + phone.substring(Math.min(7, phone.length()), phone.length());
                // A number of seven or fewer characters keeps no tail, because both cut points are
                // clamped to the length: "12345" gives "123****".
                mPhone.setText(phone);
            } else {
                mPhone.setText("--");
            }

            String avatar = user.getAvatar();
            // The avatar URI is passed to the view exactly as stored on the user.
            mAvatar.setImageURI(avatar);
        }
    }

    @Override
    public void onPause() {
        // Pause is reported with isVisible before super runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume and start are bracketed the same way, with begin before super and end after, so
        // the trace spans the framework's own handling.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.sydarel.newsconference.views.main.UserFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.UserFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.sydarel.newsconference.views.main.UserFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.sydarel.newsconference.views.main.UserFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint is recorded before the framework stores it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
