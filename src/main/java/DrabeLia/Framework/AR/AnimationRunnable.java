package DrabeLia.Framework.AR;

import android.view.View;

/**
 * The scan screen's loading animation: while scanning, the loading image shows the next frame
 * every frameDelay ms; otherwise it is hidden. Stops when the screen is destroyed.
 */
public class AnimationRunnable implements Runnable {
    private final KJARScanActivity activity;

    public AnimationRunnable(KJARScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.destroyed)
            return;
        activity.loadingImage.setVisibility(activity.scanning ? View.VISIBLE : View.INVISIBLE);
        if (activity.scanning && activity.animFrames != null) {
            activity.loadingImage.setImageDrawable(activity.animFrames[activity.frameIndex]);
            activity.frameIndex = (activity.frameIndex + 1) % activity.animFrames.length;
        }
        activity.handler.postDelayed(this, activity.frameDelay);
    }
}
