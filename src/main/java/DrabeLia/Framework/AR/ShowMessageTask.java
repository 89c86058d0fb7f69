package DrabeLia.Framework.AR;

import android.app.AlertDialog;

/**
 * Shows a message to the user in a dialog; run on the UI thread.
 */
public class ShowMessageTask implements Runnable {
    private final KJARActivity activity;
    private final String message;

    public ShowMessageTask(KJARActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.dialog = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
