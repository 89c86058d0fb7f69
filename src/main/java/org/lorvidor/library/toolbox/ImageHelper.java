/*
 * Builds and starts the camera, gallery and system crop intents for an Activity or support
 * Fragment, and picks the files they write to. The single shared instance keeps the last output
 * URI and crop file, so a caller can read them back in onActivityResult after the other app
 * returns. Each camera or crop intent makes a new timestamp-named PNG and, from Android N, shares
 * it through the given FileProvider authority instead of a file URI.
 */
package org.lorvidor.library.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * 图片处理工具类
 */

public class ImageHelper {

    /********************************** 相片获取参数    ****************************/
    private static ImageHelper mImageHelper;
    /**
     * Overwritten by every camera and crop intent, so after a crop it points at the crop output,
     * not the photo.
     */
    private Uri imageUri;//相片路径
    /**
     * Set only when a crop intent is built.
     */
    private File mFile ;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the three results apart by
     * them.
     */
    public static final int REQUEST_INTENT_CAMERA = 10201;//拍照获取相片
    public static final int REQUEST_INTENT_GALLERY = 10202;//本地相册获取相片
    public static final int REQUEST_INTENT_PHOTO_CUT = 10203;//裁剪图片

    /**
     * Built on first use and never cleared, which lets the URI and file last between activity
     * results in one process.
     */
    public static ImageHelper newInstance() {
        if (mImageHelper == null) {
            synchronized (ImageHelper.class) {
                if (mImageHelper == null) {
                    mImageHelper = new ImageHelper();
                }
            }
        }
        return mImageHelper;
    }

    public Uri getUri() {
        return imageUri;
    }

    public File getFile() {
        return mFile;
    }

    /**
     * 调用本地相机获取相片
     */
    public void openCamera(Activity ctx, String fileProvider) {
        Intent intent = getCameraIntent(fileProvider, ctx);
        ctx.startActivityForResult(intent, REQUEST_INTENT_CAMERA);

    }

    /**
     * Does nothing when the fragment is not attached to an activity; the result goes to the
     * fragment's onActivityResult.
     */
    public void openCamera(Fragment fragment, String fileProvider) {
        Activity ctx = fragment.getActivity();
        if (ctx == null) return;
        Intent intent = getCameraIntent(fileProvider, ctx);
        fragment.startActivityForResult(intent, REQUEST_INTENT_CAMERA);
    }

    @NonNull
    private Intent getCameraIntent(String fileProvider, Activity ctx) {
        Intent intent = null;
        //调用照相机，输出到新建的图片文件
        File file = getImageFile(ctx, null);
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From N, passing a file URI to another app throws FileUriExposedException, so the file
        // goes through the FileProvider, whose authority must match the manifest entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            imageUri = FileProvider.getUriForFile(ctx, fileProvider, file);
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        return intent;
    }


    public void openGallery(Activity ctx) {
        // Picks from the shared image store; the chosen image's URI comes back as the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ctx.startActivityForResult(intent, REQUEST_INTENT_GALLERY);
    }

    public void openGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, REQUEST_INTENT_GALLERY);
    }


    //1:1 裁剪
    public void openPhotoZoom(Activity ctx, String fileProvider, Uri uri) {
        // Square crop with a 300-pixel output.
        openPhotoZoom(ctx, fileProvider, uri, 1);
    }

    //1:1 裁剪
    public void openPhotoZoom(Fragment fragment, String fileProvider, Uri uri) {
        openPhotoZoom(fragment, fileProvider, uri, 1);
    }

    public void openPhotoZoom(Activity ctx, String fileProvider, Uri uri, int radio) {

        openPhotoZoom(ctx, fileProvider, uri, radio, 300);
    }

    public void openPhotoZoom(Fragment fragment, String fileProvider, Uri uri, int radio) {

        openPhotoZoom(fragment, fileProvider, uri, radio, 300);
    }

    /**
     * @param ctx         调用Activity
     * @param fileProvider
     * @param targetUri   原始图片Uri
     * @param radio       宽高比例
     * @param size        输出size
     */
    public void openPhotoZoom(Activity ctx, String fileProvider, Uri targetUri, int radio, int size) {
        // A null activity or source URI starts nothing.
        if (ctx == null || targetUri == null) return;
        //调用系统裁剪
        Intent intent = getPhotoZoomIntent(fileProvider, targetUri, radio, size, ctx);
        ctx.startActivityForResult(intent, REQUEST_INTENT_PHOTO_CUT);
    }

    /**
     * @param fragment    调用Fragment
     * @param fileProvider
     * @param targetUri   原始图片Uri
     * @param radio       宽高比例
     * @param size        输出size
     */
    public void openPhotoZoom(Fragment fragment, String fileProvider, Uri targetUri, int radio, int size) {
        if (fragment == null || targetUri == null) return;
        Activity ctx = fragment.getActivity();
        if (ctx == null) return;
        //调用系统裁剪
        Intent intent = getPhotoZoomIntent(fileProvider, targetUri, radio, size, ctx);
        fragment.startActivityForResult(intent, REQUEST_INTENT_PHOTO_CUT);
    }

    @NonNull
    private Intent getPhotoZoomIntent(String fileProvider, Uri targetUri, int radio, int size, Activity ctx) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(targetUri, "image/*");
        //开启裁剪
        intent.putExtra("crop", "true");
        int ax;
        int ay;
        // A positive radio r gives an r:1 shape; zero or negative gives 1:max(1,-r). With size
        // 300, radio 2 gives 600x300, radio -3 gives 300x900 and radio 0 gives 300x300.
        if (radio > 0) {
            ax = radio;
            ay = 1;
        } else {
            ax = 1;
            ay = Math.max(1, -radio);
        }

        intent.putExtra("aspectX", ax);
        intent.putExtra("aspectY", ay);
        // outputX，outputY 是剪裁图片的宽高
        intent.putExtra("outputX", ax * size);
        intent.putExtra("outputY", ay * size);
        //是否将数据保留在Bitmap中返回
        intent.putExtra("return-data", true);
        //取消人脸识别
        intent.putExtra("noFaceDetection", true);
        // The crop output is a new file, separate from the camera photo.
        File file = getImageFile(ctx, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(ctx, fileProvider, file);
            // The crop activity writes into the FileProvider URI, so write and read access are
            // granted to the package that resolves the intent as well as set on the intent itself.
            ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                ctx.grantUriPermission(resolveInfo.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(file);
        }
        System.out.println("imageUri:" + imageUri);
        // Recorded so that getFile returns the crop output when the result arrives.
        mFile = file;
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        return intent;
    }

    /**
     * 获取保存图片的文件
     */
    private static File getImageFile(Activity ctx, String imgName) {
        return getFile(ctx, "images", imgName, "png");
    }

    /**
     * 获取文件路径
     */
    public static File getFile(Context ctx, String dirPath, String fileName, String suffix) {
        String artPath;
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {//优先保存到sd卡中
            artPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {//否则保存到应用的内部存储
            artPath = ctx.getFilesDir().getAbsolutePath();
        }
        File targetFile = new File(artPath, dirPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        artPath = targetFile.getAbsolutePath() + File.separator;
        if (TextUtils.isEmpty(fileName)) {
            artPath += (System.currentTimeMillis() + "." + suffix);
        } else {
            if (suffix != null)
                artPath += (fileName + "." + suffix);
            else {
                artPath += fileName;
            }
        }
        return new File(artPath);
    }

}
