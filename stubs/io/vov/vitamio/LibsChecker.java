/*
 * Stand-in for the Vitamio video player (io.vov.vitamio), which no registry here serves. Vitamio
 * checks that its native libraries are installed; the stand-in plays through Android's own
 * player, which is always there.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    private LibsChecker() {
    }

    /** True when the player can be used: Android's own player always can. */
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
