package com.sydarel.newsconference.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Quits the app: started in place of the whole task (every activity of the task is finished) and
 * finishes itself at once, which leaves the task empty.
 */
public class FinishAllActivity extends Activity {

    public static void finish(Activity activity) {
        Intent intent = new Intent(activity, FinishAllActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
