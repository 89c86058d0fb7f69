/*
 * Runs a pick-or-shoot, then crop, flow for an activity. It asks for storage or camera permission,
 * opens the gallery or camera through the ImageHelper singleton, sends the result to a crop screen
 * and hands the cropped file to the listener. The host activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here, since each step continues in those
 * callbacks.
 */
package org.lorvidor.library.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class ImageActivityProxy {

    private Activity mCtx;
    private OnImageResultListener mOnImageResultListener;
    private String mFileProvider;

    public ImageActivityProxy(Activity ctx, String fileProvider, OnImageResultListener listener) {
        this.mCtx = ctx;
        this.mFileProvider = fileProvider;
        this.mOnImageResultListener = listener;
    }


    public void openGallery() {
        // true means every storage permission is already granted or the platform is below M; false
        // means the system dialog was shown and the flow resumes in onRequestPermissionsResult.
        boolean request = new Permission.Builder()
                .setPermissions(Permission.Type.Storage)
                .setRequestCode(Permission.REQUEST_PERMISSIONS_STORAGE)
                .builder()
                .request(mCtx);

        if (request) {
            ImageHelper.newInstance().openGallery(mCtx);
        }


    }

    public void openCamera() {
        boolean flag = new Permission.Builder()
                .setPermissions(Permission.Type.Camera)
                .setRequestCode(Permission.REQUEST_PERMISSIONS_CAMERA)
                .builder()
                .request(mCtx);

        if (flag) {
            ImageHelper.newInstance().openCamera(mCtx, mFileProvider);
        }
    }


    /**
     * The camera request needs every grant result; other requests check only the first. Any granted
     * request code other than the camera one opens the gallery.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Permission.REQUEST_PERMISSIONS_CAMERA == requestCode) {
                if (allGranted(grantResults)) {
                    ImageHelper.newInstance().openCamera(mCtx, mFileProvider);
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageHelper.newInstance().openGallery(mCtx);
            }
        }
    }

    /**
     * A cancelled camera, gallery or crop ends the steps. The steps depend on the ImageHelper
     * singleton keeping the camera URI and crop file between activity round trips.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        ImageHelper helper = ImageHelper.newInstance();
        switch (requestCode) {
            case ImageHelper.REQUEST_INTENT_CAMERA:
                // The camera wrote to the URI that ImageHelper made for it, so that URI is the
                // crop source.
                helper.openPhotoZoom(mCtx, mFileProvider, helper.getUri());
                break;
            case ImageHelper.REQUEST_INTENT_GALLERY:
                // A gallery result with no intent falls back to the last URI ImageHelper built.
                Uri uri = data == null ? helper.getUri() : data.getData();
                helper.openPhotoZoom(mCtx, mFileProvider, uri);
                break;
            case ImageHelper.REQUEST_INTENT_PHOTO_CUT:
                if (mOnImageResultListener != null) {
                    // getFile returns the file that was set when the crop intent was built.
                    mOnImageResultListener.onImageResult(helper.getFile());
                }
                break;
        }

    }


    /**
     * An empty array passes; the caller already requires at least one result.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public interface OnImageResultListener {
        void onImageResult(File file);
    }

}
