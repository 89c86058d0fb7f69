/*
 * Drives ARScanActivity against a StubServer, after planting stale dataset files in folder "12"
 * under KJARActivity.dataDir. The server address goes through the newsconference.server system
 * property, which is set before the activity is built and cleared after the wait. The test waits
 * until the ibtLock view exists, then checks several things: the stale files are gone, the served
 * files were copied byte for byte, the tracker and camera state hold after pause and resume, and
 * the lock, flip and back buttons behave.
 */
package com.sydarel.newsconference.views.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DrabeLia.Framework.AR.KJARActivity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.sydarel.newsconference.R;
import com.sydarel.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ARScanActivityTest {

    @Test
    public void syncsDatasetsStartsTrackerAndMenuWorks() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("newsconference.server", server.url());
        File dir = new File(KJARActivity.dataDir, "12");
        dir.mkdirs();
        Files.write(new File(dir, "oldhall.xml").toPath(), "<x/>".getBytes());
        Files.write(new File(dir, "oldhall.dat").toPath(), "x".getBytes());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ARScanActivity.class)
                .putExtra("ar_key", "YOUR_AR_KEY").putExtra("ar_bucket", "YOUR_AR_BUCKET");
        ActivityController<ARScanActivity> controller = Robolectric.buildActivity(ARScanActivity.class, intent).setup();
        ARScanActivity activity = controller.get();
        // The loop runs at most 100 rounds of 50 ms, about five seconds, and idles the main looper
        // each round so that posted work runs. It ends early once ibtLock has been inflated.
        for (int i = 0; i < 100 && activity.findViewById(R.id.ibtLock) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped and the property cleared before the assertions, so a failing check
        // leaves neither behind.
        server.stop();
        System.clearProperty("newsconference.server");

        // Files on disk that the server does not list are expected to be removed by the sync.
        assertFalse(new File(dir, "oldhall.xml").exists() || new File(dir, "oldhall.dat").exists());
        assertArrayEquals(StubServer.dataBytes("ar/12/pressroom.dat"), Files.readAllBytes(new File(dir, "pressroom.dat").toPath()));
        assertArrayEquals(StubServer.dataBytes("ar/12/podium.xml"), Files.readAllBytes(new File(dir, "podium.xml").toPath()));
        assertTrue(activity.isTrackerLoaded() && activity.isTrackerRunning());
        // leaving the app and coming back runs the tracker and the camera again
        controller.pause().resume();
        assertTrue(activity.isTrackerRunning() && activity.isCameraReady());

        ImageButton lock = activity.findViewById(R.id.ibtLock);
        // getCreatedFromResId shows which drawable resource the button holds; one tap swaps lock
        // for unlock.
        assertEquals(R.drawable.arscan_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        assertEquals(R.drawable.arscan_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        View flip = activity.findViewById(R.id.ibtFlip);
        // Flip stays hidden, yet a click on it must still leave the camera ready.
        assertEquals(View.GONE, flip.getVisibility());
        flip.performClick();
        assertTrue(activity.isCameraReady());
        activity.findViewById(R.id.ibtBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
