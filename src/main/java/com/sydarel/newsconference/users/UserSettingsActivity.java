/*
 * Lets a signed-in user view and change their profile: nickname, masked phone, email and avatar,
 * plus logging out. User data comes from the shared App.user, is copied into currentUser in
 * onCreate and is redrawn by updateUserInfo on every start and after server callbacks. An avatar
 * change runs in steps: a permission check, then a camera or gallery choice, then onActivityResult
 * decoding and downsampling the image. The image is then cropped to a square, recompressed and
 * shown in the cropper overlay. Confirming the cropper saves the crop to the cache dir and uploads
 * it, and onState applies the returned avatar URL.
 */
package com.sydarel.newsconference.users;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.galdeza.lib.analytics.GaldeZaProbe;
import com.galdeza.libs.user.model.DataEntity;
import com.galdeza.libs.user.model.TokenEntity;
import com.galdeza.libs.util.data.network.Callback;
import com.edmodo.cropper.CropImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sydarel.lib.http.Response;
import com.sydarel.newsconference.App;
import com.sydarel.newsconference.views.user.ChangedActivity;
import com.sydarel.newsconference.views.user.settings.change.ChangeEmailActivity;
import com.sydarel.newsconference.R;
import com.sydarel.newsconference.UriPathUtils;
import com.sydarel.newsconference.TextSizeSettings;
import com.sydarel.newsconference.bean.User;
import com.sydarel.newsconference.newhttp.NewsApi;
import com.sydarel.newsconference.newhttp.volley.ImageLoader;
import com.sydarel.newsconference.toolbox.widget.view.EditView;
import com.sydarel.newsconference.users.login.LoginActivity;
import com.sydarel.newsconference.users.phone.PhoneActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sectorsieteg.avatars.AvatarDrawableFactory;

/**
 * The activity is its own click listener for every row, and it is also passed to NewsApi as the
 * network callback and response listener, so server results come back through onError, onResponse
 * and onState.
 */
public class UserSettingsActivity extends AppCompatActivity
        implements View.OnClickListener, Callback, Response.Listener {

    private TextView changedView;
    private EditView nicknameView;
    private EditView phoneView;
    private EditView emailView;
    private SimpleDraweeView avatarView;
    private View settingsAvatarView;
    private View logoutView;
    private View cropperParent;
    private CropImageView cropperView;
    private TextView cropperOkView;
    private TextView cropperCancelView;
    /**
     * Set from App.user in onCreate; it is the object updateUserInfo renders and the one nickname
     * edits change before the server confirms.
     */
    private User currentUser;
    private AvatarDrawableFactory roundAvatarFactory;
    /**
     * Target file for the camera app's output, kept across recreation through onSaveInstanceState
     * so onCaptureResult can still read the photo after the activity was destroyed during capture.
     */
    private Uri photoUri;

    /**
     * Plain launcher with no extras; all state is read from App.user once the activity is created.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, UserSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Picks the most accurate size the running API level offers; for example, a 100x100 ARGB_8888
     * bitmap reports 100*4*100 = 40,000 bytes on the oldest branch.
     */
    private int getBitmapByteCount(Bitmap bitmap) {
        int byteCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            byteCount = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            byteCount = bitmap.getByteCount();
        } else {
            byteCount = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return byteCount;
    }

    /**
     * Reads the bounds first and picks a sample size that keeps the decoded result under 5 MB.
     * Returns null when the file cannot be decoded.
     */
    private Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        final int maxImageSizeInByte = 5 * 1024 * 1024; // 5M
        // Raises the sample size until an estimated 4 bytes per pixel fits under 5 MB: a 4000x3000
        // image gives 48,000,000 at 1, 12,000,000 at 2, 5,332,000 at 3 and 3,000,000 at 4, so
        // sampling stops at 4. If the bounds pass cannot read the file, the dimensions are -1, the
        // product is 4 and the loop ends at once.
        while ((long) (options.outWidth / options.inSampleSize)
                * (options.outHeight / options.inSampleSize) * 4 >= maxImageSizeInByte) {
            options.inSampleSize++;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return bitmap;
        }

        // The decoder need not apply a non-power-of-two sample size exactly, so the real
        // allocation is measured and the file is decoded again with larger samples until it fits;
        // each discarded bitmap is recycled first.
        int byteCount = getBitmapByteCount(bitmap);
        while (byteCount >= maxImageSizeInByte) {
            options.inSampleSize++;
            bitmap.recycle();
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }
            byteCount = getBitmapByteCount(bitmap);
        }
        return bitmap;
    }

    /**
     * Centre crop to a square whose side is the shorter edge: 1200x800 gives an 800x800 bitmap
     * taken from x=200, y=0.
     */
    private static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (width > height) ? height : width;
        int newHeight = (width > height) ? height : width;
        // Only the longer axis gets a positive offset; the negative half-difference on the other
        // axis is clamped to 0.
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;

        return Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);
    }

    /**
     * Builds a timestamped JPEG path in an "avatar" folder under the public Pictures directory and
     * creates the folder if needed. It returns null if the folder cannot be made, and returns null
     * for any source code other than 3.
     */
    private static File createAvatarFile(int from) {
        final String imageAlbumName = "avatar";
        File imageAlbum = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), imageAlbumName);
        final String path = imageAlbum.getPath();
        File root = new File(path);
        if (!root.exists()) {
            if (!root.mkdirs()) {
                return null;
            }
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timestamp = dateFormat.format(new Date());

        File imageFile = null;
        switch (from) {
            case 3:
                imageFile = new File(path + File.separator + "IMG_" + timestamp + ".jpg");
                break;
        }
        return imageFile;
    }

    /**
     * On API 23 and above, if any of the five permissions is missing, requests the whole set with
     * the given code and returns true so the caller stops; the flow resumes in
     * onRequestPermissionsResult. Below API 23, or when every permission is already granted, it
     * returns false and the caller goes on at once.
     */
    private boolean checkPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };

            boolean doNext = true;
            for (String permission : permissions) {
                if (checkSelfPermission(permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, requestCode);
                    doNext = false;
                    break;
                }
            }
            return !doNext;
        }
        return false;
    }

    /**
     * Writes the bitmap under a timestamp name in the app cache dir and returns that path as a
     * File; a write failure is only printed, and the File is returned anyway.
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        String imageFile = DateFormat.format("yyyyMMdd_hhmmss",
                Calendar.getInstance()) + ".jpg";
        File file = getCacheDir();
        if (file == null) {
            return null;
        }
        String targetDir = file.getAbsolutePath();
        String realPath = targetDir + "/" + imageFile;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(realPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                    fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new File(realPath);
    }

    /**
     * Two-stage shrink. First it lowers JPEG quality from 100 in steps of 10 until the bytes are
     * at most 100 KB or quality reaches 0, then it re-decodes with a sample size that brings the
     * longer edge near 400 px, and finally compressToQuality re-encodes the result.
     */
    private Bitmap compressBitmap(Bitmap image) {
        if (image == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        image.compress(format, options, baos);
        // The loop ends by break when quality would drop to 0 or below, so the last encoding tried
        // is at quality 10.
        while (baos.toByteArray().length > 100 * 1024) {
            options -= 10;
            if (options <= 0) {
                break;
            }
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // A bounds-only decode of the compressed bytes gives outWidth and outHeight for choosing
        // the sample size; no pixel data is produced yet.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 400f;
        float ww = 400f;
        int be = 1;
        // A square input (w == h) takes the first branch. For a 1200x800 input, be
        // = 3.
        if (w >= h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;

        // A fresh stream is needed because the bounds pass has already read the first one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        bitmap = compressToQuality(bitmap);
        return bitmap;
    }

    /**
     * Re-encodes at quality 80, then 70 and so on while the integer kilobyte count is over 100,
     * stopping after quality 0, and decodes the last encoding back to a bitmap.
     */
    private Bitmap compressToQuality(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 80;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024 > 100) {
            options -= 10;
            if (options < 0) {
                break;
            }
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Renders currentUser into the rows, showing the placeholder "未添加" for an empty nickname,
     * phone or email; it does nothing if there is no user.
     */
    private void updateUserInfo() {
        if (currentUser == null) {
            return;
        }
        String nickname = currentUser.getNickname();
        String photo = currentUser.getAvatar();
        String phone = currentUser.getMobile();
        String email = currentUser.getEmail();
        nickname = TextUtils.isEmpty(nickname) ? "未添加" : nickname;
        nicknameView.setValue(nickname);
        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three characters and everything from index 7 onward, so 12345678901
            // shows as 123****8901, within the length of the number.
            String start = phone.substring(0, Math.min(3, phone.length()));
            String end = phone.substring(Math.min(7, phone.length()), phone.length());
            phone = start + "****" + end;
            phoneView.setValue(phone);
        } else {
            phoneView.setValue("未添加");
        }
        email = TextUtils.isEmpty(email) ? "未添加" : email;
        emailView.setValue(email);
        // The avatar is fetched through the shared Volley image loader and, once a bitmap arrives,
        // replaced by a round drawable; load errors leave the current image unchanged.
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.getInstance().getImageLoader().
                    get(photo, new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                net.sectorsieteg.avatars.round.RoundedAvatarDrawable drawable = roundAvatarFactory.getRoundedAvatarDrawable(bitmap);
                                avatarView.setImageDrawable(drawable);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }, avatarView.getWidth(), avatarView.getHeight());
        }
    }

    /**
     * Maps the stored third-party login code to its ShareSDK platform (1 Weibo, 2 QQ, 3 WeChat)
     * and removes that account's authorisation before resetting the code to -1. Any other positive
     * code returns at once, leaving the saved user in place.
     */
    private void logout() {
        int type = TextSizeSettings.getLoginPlatform();
        if (type > 0) {
            String platName = null;
            if (type == 1) {
                platName = SinaWeibo.NAME;
            } else if (type == 2) {
                platName = QQ.NAME;
            } else if (type == 3) {
                platName = Wechat.NAME;
            } else {
                return;
            }
            Platform plat = ShareSDK.getPlatform(platName);
            if (plat != null) {
                if (plat.isAuthValid()) {
                    plat.removeAccount(false);
                }
            }
            TextSizeSettings.setLoginPlatform(-1);
        }
        // Only after the stored user is cleared successfully is the in-memory App.user dropped and
        // the screen closed; if saving fails, the user stays signed in here.
        boolean success = TextSizeSettings.saveUser("");
        if (success) {
            App.user = null;
            finish();
        }
    }

    /**
     * The cropper's current selection is what gets uploaded, not the earlier compressed bitmap;
     * this activity is passed to NewsApi as the listener for the upload result.
     */
    private void uploadCroppedAvatar() {
        Bitmap avatar = cropperView.getCroppedImage();
        File avatarFile = saveBitmapToCache(avatar);
        NewsApi.uploadAvatar(this, avatarFile);
    }

    /**
     * Item 0 starts the camera and item 1 the gallery; the dialog is dismissed before either one
     * starts.
     */
    private void showAvatarPicker() {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(new String[]{"拍照", "相册"}, -1, new DialogInterface.
                        OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            pickFromGallery();
                        }
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    /**
     * The current nickname is shown as the hint. An empty input or one equal to the signed-in
     * user's nickname shows a toast instead of saving.
     */
    private void showNicknameDialog() {
        final EditText editText = new EditText(this);
        String hint = currentUser.getNickname();
        editText.setHint(hint);
        new AlertDialog.Builder(this)
                .setTitle("请输入新昵称").setIcon(R.mipmap.splash_icon).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String input = editText.getText().toString().trim();
                        String message = null;
                        if (TextUtils.isEmpty(input)) {
                            message = "请输入昵称.";
                            Toast.makeText(UserSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else if (input.equals(App.user.getNickname())) {
                            message = "昵称重复.";
                            Toast.makeText(UserSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            // The change is applied locally and redrawn before the server call, so
                            // the new nickname shows at once; onError later restores App.user's
                            // values.
                            currentUser.setNickname(input);
                            updateUserInfo();
                            NewsApi.updateUserField(UserSettingsActivity.this, "nickName", input);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Uses request code 2. If no app handles picking from the media store, it falls back to a
     * generic get-content request for any image type.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 2);
        }
    }

    private static Uri getImageUri(int from) {
        File imageFile = createAvatarFile(from);
        return Uri.fromFile(imageFile);
    }

    /**
     * Uses request code 1. The output file is created in advance and its URI is kept in photoUri,
     * because the camera writes the full image there rather than returning it in the result
     * intent.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoUri = getImageUri(3);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 1);
    }

    /**
     * Resolves the returned content URI to a file path, then applies the same decode, square-crop
     * and compress chain as the camera path before showing the cropper overlay. A cancelled pick
     * or an undecodable file changes nothing.
     */
    protected void onPickImageResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri photoUri = data.getData();
            String filePath = UriPathUtils.getPath(this, photoUri);
            Bitmap image = decodeSampledBitmap(filePath);
            if (image == null) {
                return;
            }
            Bitmap square = cropToSquare(image);
            square = compressBitmap(square);
            cropperParent.setVisibility(View.VISIBLE);
            cropperView.setImageBitmap(square);
        }
    }

    /**
     * Reads the photo from the file chosen in takePhoto, so photoUri must still be set, whether
     * from takePhoto itself or restored in onCreate.
     */
    protected void onCaptureResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            String filePath = photoUri.getPath();
            Bitmap image = decodeSampledBitmap(filePath);
            if (image == null) {
                return;
            }
            image = cropToSquare(image);
            image = compressBitmap(image);
            cropperParent.setVisibility(View.VISIBLE);
            cropperView.setImageBitmap(image);
        }
    }

    /**
     * Request codes: 1 is camera capture, 2 is gallery pick, and 10010 is a result whose "changed"
     * extra set to true signs the user out and opens the login screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            onCaptureResult(resultCode);
        } else if (requestCode == 2) {
            onPickImageResult(resultCode, data);
        } else if (requestCode == 10010) {
            // A null result intent counts as not changed.
            boolean changed = data != null && data.getBooleanExtra("changed", false);
            if (changed) {
                logout();
                LoginActivity.start(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changed:
                ChangedActivity.changed(this);
                break;
            case R.id.nickname:
                showNicknameDialog();
                break;
            case R.id.goto_phone:
                PhoneActivity.start(this);
                break;
            case R.id.goto_email:
                ChangeEmailActivity.change(this);
                break;
            case R.id.settings_avatar:
                // The view id doubles as the permission request code so onRequestPermissionsResult
                // can recognise this request; if a request was just made, the picker waits for
                // that callback.
                if (checkPermissions(v.getId())) {
                    return;
                }
                showAvatarPicker();
                break;
            // Both cropper buttons hide the overlay; only OK uploads.
            case R.id.cropperOK:
                cropperParent.setVisibility(View.INVISIBLE);
                uploadCroppedAvatar();
                break;
            case R.id.cropperCancel:
                cropperParent.setVisibility(View.INVISIBLE);
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring photoUri here lets a capture result that arrives after recreation still find
        // its output file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        GaldeZaProbe.onEvent("用户设置");
        setContentView(R.layout.activity_user_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        currentUser = App.user;
        Resources resources = getResources();
        roundAvatarFactory = new AvatarDrawableFactory(resources);

        changedView = (TextView) findViewById(R.id.changed);
        nicknameView = (EditView) findViewById(R.id.nickname);
        phoneView = (EditView) findViewById(R.id.goto_phone);
        emailView = (EditView) findViewById(R.id.goto_email);
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        settingsAvatarView = findViewById(R.id.settings_avatar);
        cropperParent = findViewById(R.id.cropperParent);
        cropperView = (CropImageView) findViewById(R.id.cropper);
        cropperOkView = (TextView) findViewById(R.id.cropperOK);
        cropperCancelView = (TextView) findViewById(R.id.cropperCancel);
        logoutView = findViewById(R.id.logout);
        // Keeps the crop box square, in line with the square images the decode path produces.
        cropperView.setFixedAspectRatio(true);

        changedView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        emailView.setOnClickListener(this);
        settingsAvatarView.setOnClickListener(this);
        cropperOkView.setOnClickListener(this);
        cropperCancelView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        currentUser.toString();
    }

    /**
     * On a failed request the user is reloaded from App.user and redrawn, which replaces the
     * optimistic nickname with the stored one.
     */
    @Override
    public void onError(String s) {
        Toast.makeText(this, R.string.error_connect, Toast.LENGTH_SHORT).show();
        currentUser = App.user;
        updateUserInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the avatar request is handled, and only the first permission's result is checked
        // before showing the picker.
        if (requestCode == R.id.settings_avatar) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAvatarPicker();
            }
        }
    }

    /**
     * The response body is cast to a String and passed to cacheUser, which ignores it and stores
     * currentUser as App.user.
     */
    @Override
    public void onResponse(Object o) {
        String bindJson = (String) o;
        cacheUser(bindJson);
    }

    public void cacheUser(String bindJson) {
        App.user = currentUser;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a camera capture can finish after the system recreates the activity.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing on every start picks up changes made in the phone, email or other screens
        // this activity launches.
        updateUserInfo();
    }

    /**
     * Id 0 means success. The returned data's face URL, when present, becomes App.user's avatar
     * and the view is redrawn; any other id shows "失败".
     */
    @Override
    public void onState(int id, String message, Object tag) {
        String info = "失败";
        if (id == 0) {
            TokenEntity newUser = (TokenEntity) tag;
            DataEntity data = newUser.getData();
            if (data != null) {
                String faceUrl = data.getFaceUrl();
                if (!TextUtils.isEmpty(faceUrl)) {
                    App.user.setAvatar(faceUrl);
                }
                updateUserInfo();
            }
            info = "成功";
        }
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
}
