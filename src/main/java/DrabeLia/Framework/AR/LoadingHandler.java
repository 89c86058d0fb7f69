package DrabeLia.Framework.AR;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows (message 1) or hides (message 0) the loading indicator on the UI thread.
 */
public class LoadingHandler extends Handler {
    public View indicatorView;

    public LoadingHandler(Activity activity) {
        super(activity.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        indicatorView.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
    }
}
