package DrabeLia.Framework.AR;

import android.view.View;

/**
 * The scan menu's back button: closes the scan screen.
 */
public class BackClickListener implements View.OnClickListener {
    private final KJARScanActivity activity;

    public BackClickListener(KJARScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
