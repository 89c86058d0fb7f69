package DrabeLia.Framework.AR;

import android.view.View;

/**
 * The scan menu's lock button: locks or unlocks the video on screen.
 */
public class LockClickListener implements View.OnClickListener {
    private final KJARScanActivity activity;

    public LockClickListener(KJARScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updateLockState(!activity.locked);
    }
}
