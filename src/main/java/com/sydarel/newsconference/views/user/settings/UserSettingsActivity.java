/*
 * Shows the signed-in user's profile (avatar, nickname, masked mobile number and email) and lets
 * the user change it or sign out. onCreate wires the views and click handlers and takes the cached
 * User from UserService into mUser. onStart, and each successful update, then draws it through
 * initUser, which does nothing while mUser is null. Avatar changes go through ImageActivityProxy,
 * which needs this activity to forward permission and activity results to it before the chosen
 * image is uploaded. Nickname edits are written into mUser before the server replies and are
 * reloaded from Storage if the request fails.
 */
package com.sydarel.newsconference.views.user.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.galdeza.libs.user.model.DataEntity;
import com.galdeza.libs.user.model.TokenEntity;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.DraweeTransition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.toolbox.http.HttpHelper;
import com.sydarel.newsconference.toolbox.storage.Storage;
import com.sydarel.newsconference.toolbox.storage.UserService;
import com.sydarel.newsconference.toolbox.widget.TransitionCompat;
import com.sydarel.newsconference.toolbox.widget.view.EditView;
import com.sydarel.newsconference.views.user.ChangedActivity;
import com.sydarel.newsconference.views.user.settings.change.ChangeEmailActivity;
import com.sydarel.newsconference.views.user.settings.change.ChangeMobileActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

import org.lorvidor.library.http.core.response.base.Listener;
import org.lorvidor.library.toolbox.ImageActivityProxy;
import org.lorvidor.library.toolbox.Permission;

/**
 * Calls into the tracing library wrap the lifecycle and input callbacks below. Each wrapper runs
 * around the matching super call, so the screen's behaviour sits between those calls.
 */
@NBSInstrumented
public class UserSettingsActivity extends AppCompatActivity {

    private SimpleDraweeView mAvatarView;
    private EditView mNicknameView;
    private EditView mMobileView;
    private EditView mEmailView;
    /**
     * Owns camera and gallery picking; it only works if permission and activity results reach it.
     */
    private ImageActivityProxy mImageProxy;
    /**
     * Kept in a field so the positive-button handler can dismiss the same dialog it validated.
     */
    private AlertDialog mNickDialog;
    /**
     * The user being shown and edited; stays null if nobody was logged in at creation, and
     * initUser then leaves every view as laid out.
     */
    private User mUser;

    /**
     * Builds a scene-transition bundle from the given views, so matching shared elements in this
     * screen can animate in from the caller.
     */
    public static void settings(Activity activity, View... views) {
        Bundle options = TransitionCompat.makeSceneTransitionBundle(activity, views);
        ActivityCompat.startActivity(activity, new Intent(activity, UserSettingsActivity.class), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends at the last line, so it brackets the whole
        // creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        App.setLightStatusBar(this);

        // Shared-element transitions exist only from Lollipop on. Entering morphs the Drawee
        // avatar from CENTER_CROP to FIT_CENTER and returning reverses it, so the image reshapes
        // instead of snapping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
            getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP));
        }

        setContentView(R.layout.activity_settings_user);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_user_settings);

        View view = findViewById(R.id.logout);
        view.setSelected(true);
        view.setOnClickListener(mSignOutListener);
        mAvatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        mNicknameView = (EditView) findViewById(R.id.nickname);
        mMobileView = (EditView) findViewById(R.id.goto_phone);
        mEmailView = (EditView) findViewById(R.id.goto_email);

        // The callback gets the picked or captured image file and uploads it. On success, the
        // returned face URL replaces the cached avatar only if a user is still logged in and the
        // URL is non-empty, and mUser is re-read from the service. The screen is redrawn whenever
        // the response carries data, even if the avatar was not replaced.
        mImageProxy = new ImageActivityProxy(this, "com.sydarel.newsconference.fileprovider", (File bitmapFile) ->
                HttpHelper.updateAvatar(bitmapFile, new Listener<TokenEntity>() {
                    @Override
                    public void onError(int code, String message) {
                        // Any upload error gives only a short toast; the cached user is left as it
                        // was.
                        Toast.makeText(UserSettingsActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(boolean success, TokenEntity response) {
                        DataEntity dataEntity = response.getData();
                        if (dataEntity != null) {
                            String faceImgUrl = dataEntity.getFaceUrl();
                            if (UserService.hasLogin() && !TextUtils.isEmpty(faceImgUrl)) {
                                UserService.getInstance().setAvatar(faceImgUrl);
                                mUser = UserService.getInstance().getUser();
                            }
                            initUser();
                        }
                    }
                }));

        mNicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNick();
            }
        });
        findViewById(R.id.settings_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarDialog();
            }
        });

        findViewById(R.id.changed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangedActivity.changed(UserSettingsActivity.this, v);
            }
        });
        mMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeMobileActivity.changeMobile(UserSettingsActivity.this, v);
            }
        });
        mEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeEmailActivity.change(UserSettingsActivity.this, v);
            }
        });

        // Read after all listeners are set; onStart runs after onCreate, so the first initUser
        // call already sees this value.
        if (UserService.hasLogin()) {
            mUser = UserService.getInstance().getUser();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        NBSActionInstrumentation.onOptionsItemSelectedEnter(item,this);
        if (android.R.id.home == item.getItemId()) {
            // finishAfterTransition, rather than finish, lets the shared-element return transition
            // play.
            ActivityCompat.finishAfterTransition(this);
            NBSActionInstrumentation.onOptionsItemSelectedExit();
            return true;
        }
        boolean result = super.onOptionsItemSelected(item);
        NBSActionInstrumentation.onOptionsItemSelectedExit();
        return result;
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // Drawing on every start, not just at creation, shows mUser's current fields each time the
        // screen becomes visible again.
        initUser();
        NBSAppInstrumentation.activityStartEndIns();
    }

    /**
     * Empty nickname, mobile or email shows "--". The avatar string goes straight to Fresco.
     */
    private void initUser() {
        if (mUser == null) return;

        String nick = mUser.getNickname();
        String avatar = mUser.getAvatar();
        String mobile = mUser.getMobile();
        String email = mUser.getEmail();

        mNicknameView.setValue(TextUtils.isEmpty(nick) ? "--" : nick);
        if (!TextUtils.isEmpty(mobile)) {
            // Masks the middle digits, within the length of the number, for example "13812345678"
            // becomes "138****5678".
            String mobile_front = mobile.substring(0, Math.min(3, mobile.length()));
            // Both bounds are clamped, so short numbers cannot throw. For example, "12345" gives
            // front "123" and back substring(5,5) "", which displays as "123****".
            String mobile_back = mobile.substring(Math.min(7, mobile.length()), mobile.length());
            mMobileView.setValue(mobile_front + "****" + mobile_back);

        } else {
            mMobileView.setValue("--");
        }
        mEmailView.setValue(TextUtils.isEmpty(email) ? "--" : email);
        mAvatarView.setImageURI(avatar);
    }

    /**
     * The hint shows the current nickname through a format string.
     */
    private void editNick() {
        View view = View.inflate(this, R.layout.view_dialog_edit, null);
        final EditText nickView = (EditText) view.findViewById(R.id.nickname);
        final TextInputLayout nickInputLayout = (TextInputLayout) view.findViewById(R.id.nickname_input);
        nickInputLayout.setHint(getString(R.string.prompt_nick_old, mUser.getNickname()));
        // Passing null as the positive listener and setting one after show() keeps the dialog open
        // on a validation error. getButton returns a button only once the dialog is shown.
        mNickDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.user_settings_nick)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_submit, null)
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();

        mNickDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored once the user is logged out.
                if (!UserService.hasLogin()) return;

                // The trimmed text is checked. Empty shows the required error, and a value equal
                // to the stored nickname shows the repeat error. In both cases focusView stays on
                // the field, so focus returns there; null means the value passed.
                String nick = nickView.getText().toString().trim();
                View focusView = nickView;
                if (TextUtils.isEmpty(nick)) {
                    nickInputLayout.setError(getString(R.string.error_field_required));
                } else if (nick.equals(UserService.getInstance().getUser().getNickname())) {
                    nickInputLayout.setError(getString(R.string.error_invalid_nick_repeat));
                } else {
                    focusView = null;
                }

                if (focusView != null) {
                    focusView.requestFocus();
                } else {
                    // mUser is changed before the request is sent; mUserListener either commits
                    // this change or reloads the stored user.
                    mUser.setNickname(nick);
                    HttpHelper.updateUserInfo("nickName", nick, mUserListener);
                    mNickDialog.dismiss();
                }
            }
        });
    }

    /**
     * Item positions come from R.array.avatar_item: 0 opens the camera and 1 opens the gallery,
     * each behind its own permission.
     */
    private void showAvatarDialog() {
        final String[] items = getResources().getStringArray(R.array.avatar_item);

        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Permission.Builder builder = new Permission.Builder();
                        if (which == 1) {
                            Permission permission = builder.setPermissions(Permission.Type.Storage)
                                    .setRequestCode(Permission.REQUEST_PERMISSIONS_STORAGE)
                                    .builder();
                            // The gallery opens immediately only when request returns true.
                            // Otherwise the result comes back through onRequestPermissionsResult,
                            // which hands it to the proxy.
                            if (permission.request(UserSettingsActivity.this)) {
                                mImageProxy.openGallery();
                            }

                        } else if (which == 0) {
                            Permission permission = builder.setPermissions(Permission.Type.Camera)
                                    .setRequestCode(Permission.REQUEST_PERMISSIONS_CAMERA)
                                    .builder();
                            if (permission.request(UserSettingsActivity.this)) {
                                mImageProxy.openCamera();
                            }
                        }

                        // Dismissed whatever was chosen, including an index outside 0 and 1.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super so the proxy can continue a camera or gallery action that was
        // waiting on a permission.
        mImageProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the picked or captured image would never reach the proxy and no
        // upload would run.
        mImageProxy.onActivityResult(requestCode, resultCode, data);
    }

    private void signOut() {
        // Sign-in types 1, 2 and 3 map to Weibo, QQ and WeChat. Another positive value leaves
        // platform null, so no account is removed, but the type is still reset to 0. Zero or
        // negative skips this block.
        int type = Storage.getSignInType();
        if (type > 0) {
            Platform platform = null;
            if (type == 1) {
                platform = ShareSDK.getPlatform(SinaWeibo.NAME);
            } else if (type == 2) {
                platform = ShareSDK.getPlatform(QQ.NAME);
            } else if (type == 3) {
                platform = ShareSDK.getPlatform(Wechat.NAME);
            }

            if (platform != null && platform.isAuthValid()) {
                // The third-party authorization is removed only while it is still valid.
                platform.removeAccount(false);
            }

            Storage.setSignInType(0);
        }
        // The stored username is cleared for every sign-in type before UserService.logout, and
        // then the screen closes with its return transition.
        Storage.setUsername("");

        UserService.logout();
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Asks for confirmation first; only the positive button calls signOut, and cancel just closes
     * the dialog.
     */
    private View.OnClickListener mSignOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(UserSettingsActivity.this)
                    .setTitle("退出当前账号")
                    .setMessage("你确定要退出当前账号吗？")
                    .setPositiveButton(R.string.dialog_button_submit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            signOut();
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, null)
                    .show();
        }
    };

    /**
     * Completes the optimistic nickname edit started in editNick.
     */
    private Listener<String> mUserListener = new Listener<String>() {
        @Override
        public void onError(int code, String message) {
            // Discards the optimistic nickname change by reloading the stored user (the service
            // holds the changed object itself).
            mUser = Storage.loadUser();
            UserService.getInstance().setUser(mUser);
        }

        @Override
        public void onResponse(boolean success, String response) {
            // Stores mUser in the service and redraws; the success flag is not checked.
            UserService.getInstance().setUser(mUser);
            initUser();
        }
    };

    /**
     * Each override below only adds tracing calls around the framework behaviour.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
    public NBSTraceUnit _nbs_trace;
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    protected void onStop() {
        // The state monitor is told before super.onStop, matching the start report in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
