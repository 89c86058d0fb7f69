package DrabeLia.Framework.AR;

import android.view.View;

/**
 * The scan menu's flip button: switches between the back and the front camera.
 */
public class FlipClickListener implements View.OnClickListener {
    private final KJARScanActivity activity;

    public FlipClickListener(KJARScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tracker.flip();
    }
}
