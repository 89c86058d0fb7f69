/*
 * Shows the user hub: signed-in details (nickname, email, masked phone, round avatar) or, when
 * App.user is null, a login prompt with a default head icon. Tapping the info block opens the
 * profile settings, and each action row opens its own screen or the service page in a browser. The
 * display is rebuilt in onStart, so changes made in settings or login show when the user returns.
 */
package com.sydarel.newsconference.users;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.galdeza.lib.analytics.GaldeZaProbe;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.views.user.settings.FeedbackActivity;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.newhttp.volley.ImageLoader;
import com.sydarel.newsconference.users.collection.CollectionActivity;
import com.sydarel.newsconference.users.login.LoginActivity;
import com.sydarel.newsconference.users.notification.NotificationActivity;
import com.umeng.analytics.MobclickAgent;

import net.sectorsieteg.avatars.AvatarDrawableFactory;

public class UsersActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView loginView;
    private LinearLayout userInfoLayout;
    private TextView notifyView;
    private TextView collectionView;
    private TextView connectView;
    private TextView settingsView;
    private TextView serviceView;
    private SimpleDraweeView headIconView;
    private TextView usernameView;
    private TextView emailView;
    private TextView phoneView;
    /**
     * Turns downloaded avatar bitmaps into round drawables; it is created in onCreate before the
     * first onStart refresh uses it.
     */
    private AvatarDrawableFactory roundAvatarFactory;

    public static void start(Activity context) {
        Intent intent = new Intent(context, UsersActivity.class);
        context.startActivity(intent);
    }

    /**
     * Toggles between the info block and the login row on whether App.user is set; empty fields
     * show "--". The phone keeps the first three characters and those from index 7 on, so
     * 13812345678 becomes 138****5678.
     */
    private void updateUserInfo() {
        if (App.user != null) {
            loginView.setVisibility(View.INVISIBLE);
            userInfoLayout.setVisibility(View.VISIBLE);
            String nickname = App.user.getNickname();
            String email = App.user.getEmail();
            String phone = App.user.getMobile();
            usernameView.setText(TextUtils.isEmpty(nickname) ? "--" : nickname);
            emailView.setText(TextUtils.isEmpty(email) ? "--" : email);
            if (!TextUtils.isEmpty(phone)) {
                String start = phone.substring(0, Math.min(3, phone.length()));
                // Masks the middle of the phone number. It keeps characters 0–2 and from index 7
                // onward, within the length of the number.
                String end = phone.substring(Math.min(7, phone.length()), phone.length());
                phone = start + "****" + end;
                phoneView.setText(phone);
            } else {
                phoneView.setText("--");
            }

            String headIcon = App.user.getAvatar();
            // The image URI is set first. When the URL is not empty, the Volley load then replaces
            // it with a round version once the bitmap arrives, and load errors keep the first
            // image.
            headIconView.setImageURI(headIcon);
            if (!TextUtils.isEmpty(headIcon)) {
                ImageLoader.getInstance().getImageLoader().
                        get(headIcon, new ImageListener() {
                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                Bitmap bitmap = response.getBitmap();
                                if (bitmap != null) {
                                    net.sectorsieteg.avatars.round.RoundedAvatarDrawable drawable = roundAvatarFactory.getRoundedAvatarDrawable(bitmap);
                                    headIconView.setImageDrawable(drawable);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        }, headIconView.getWidth(), headIconView.getHeight());
            }
        } else {
            // When signed out, the bundled head icon replaces any avatar left from an earlier
            // signed-in state.
            loginView.setVisibility(View.VISIBLE);
            userInfoLayout.setVisibility(View.INVISIBLE);
            Resources resources = getResources();
            Drawable drawable = resources.getDrawable(R.mipmap.head_icon);
            headIconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_content:
                UserSettingsActivity.start(UsersActivity.this);
                break;
            case R.id.user_action_notify:
                NotificationActivity.start(UsersActivity.this);
                break;
            case R.id.user_action_collection:
                CollectionActivity.start(UsersActivity.this);
                break;
            case R.id.user_action_connect:
                FeedbackActivity.feedback(UsersActivity.this);
                break;
            case R.id.user_action_service:
                // The service row opens the help page URL, built through HttpHelper.url, in
                // whatever app handles a VIEW intent.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(HttpHelper.url("http://203.0.113.10/index.html"));
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.user_action_settings:
                SettingsActivity.start(UsersActivity.this);
                break;
            case R.id.user_action_login:
                LoginActivity.start(UsersActivity.this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaldeZaProbe.onEvent("用户中心");
        setContentView(R.layout.activity_users);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Resources resources = getResources();
        roundAvatarFactory = new AvatarDrawableFactory(resources);

        loginView = (TextView) findViewById(R.id.user_action_login);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_info_content);
        notifyView = (TextView) findViewById(R.id.user_action_notify);
        collectionView = (TextView) findViewById(R.id.user_action_collection);
        connectView = (TextView) findViewById(R.id.user_action_connect);
        settingsView = (TextView) findViewById(R.id.user_action_settings);
        serviceView = (TextView) findViewById(R.id.user_action_service);
        headIconView = (SimpleDraweeView) findViewById(R.id.head_icon);
        usernameView = (TextView) findViewById(R.id.username);
        emailView = (TextView) findViewById(R.id.email);
        phoneView = (TextView) findViewById(R.id.phone);

        notifyView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        connectView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        loginView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and the call still falls through to the superclass handler.
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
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
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from login, logout or settings updates the shown user.
        updateUserInfo();
    }
}
