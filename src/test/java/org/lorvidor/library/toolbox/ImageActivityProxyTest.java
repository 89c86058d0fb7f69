/*
 * Robolectric tests drive the avatar's camera choice on UserSettingsActivity and read every
 * started intent and permission request from the activity's shadow. Permission answers are
 * delivered by calling onRequestPermissionsResult directly after granting on the application
 * shadow, and camera results by receiveResult, so each step of the flow runs synchronously.
 */
package org.lorvidor.library.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.sydarel.newsconference.R;
import com.sydarel.newsconference.views.user.settings.UserSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The avatar's camera path: its permissions asked first, the photo cropped from the FileProvider file; a cancel ends it. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityProxyTest {

    /**
     * Clicks the avatar, picks item 0 of its dialog and drains every recorded start-for-result,
     * returning the first image-capture intent or null; draining also leaves the queue empty for
     * later checks.
     */
    private static Intent tapCamera(UserSettingsActivity settings) {
        settings.findViewById(R.id.settings_avatar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        for (ShadowActivity.IntentForResult started; (started = shadowOf(settings).getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) return started.intent;
        }
        return null;
    }

    @Test
    public void theCameraAsksItsPermissionsThenItsPhotoIsCroppedAndACancelStops() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);
        // No camera yet: the first tap must only request the camera permission set, under its own
        // request code.
        assertNull(tapCamera(settings));
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Permission.REQUEST_PERMISSIONS_CAMERA, asked.requestCode);
        assertEquals(Arrays.asList(Permission.Type.Camera.getPermissions()), Arrays.asList(asked.requestedPermissions));

        // The application shadow is granted the same permissions the callback reports, so later
        // permission checks agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The photo target must be a FileProvider URI for the app, and the crop request must edit
        // that same URI once the camera returns RESULT_OK.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.sydarel.newsconference.fileprovider", photo.getAuthority());
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());

        // granted now: the camera opens at once; cancelled, nothing is cropped
        Intent again = tapCamera(settings);
        // A canceled capture must leave the start queue empty, since tapCamera drained it.
        shadow.receiveResult(again, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void aDeniedCameraOpensNoCameraEvenWithStorageGranted() {
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertNull(tapCamera(settings));
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.Type.Storage.getPermissions());
        // The result array assumes three requested permissions with the last denied, while the
        // application holds only the storage permissions; no activity may be started.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }
}
