/*
 * Stand-in for the Vitamio video player (io.vov.vitamio), which no registry here serves: its
 * playback controls are Android's own MediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
    public MediaController(Context context) {
        super(context);
    }
}
