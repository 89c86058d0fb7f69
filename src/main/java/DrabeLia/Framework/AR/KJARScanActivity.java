/*
 * Adds a scan screen on top of the controller activity. Once the tracker is ready, it inflates a
 * menu with back, lock and flip buttons and a loading image, loads the animation frames and posts
 * the animation runnable on the handler. The renderer then starts locked, and the lock state and
 * icon are switched through updateLockState. setScanEnabled records the scanning flag, destroyed
 * is set on teardown, and Back finishes the activity directly.
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.AR.init.ArInitError;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class KJARScanActivity extends KJARCtrlActivity {

    /**
     * Set only when the menu inflates; otherwise it stays null.
     */
    ImageButton lockButton;
    ImageView loadingImage;
    Drawable animFrames[];
    boolean destroyed;
    boolean locked;
    int frameIndex;
    /**
     * Milliseconds before the animation runnable first runs after the menu is shown.
     */
    int frameDelay;
    public Handler handler;
    public Runnable animRunnable;
    boolean scanning;
    private RelativeLayout scanLayout;
    private ImageButton backButton;
    private ImageButton flipButton;

    public KJARScanActivity() {
        destroyed = false;
        locked = false;
        frameIndex = 0;
        frameDelay = 100;
        handler = new Handler();
        animRunnable = new AnimationRunnable(this);
        scanning = false;
    }

    /**
     * Needs both lock icons and a non-null renderer; without a lock button (the menu could not be
     * set up) only the renderer is locked. If either icon is missing, the locked state is left
     * unchanged.
     */
    final void updateLockState(boolean isLocked) {
        int lockIcon = GetARResource(KJConstants.RES_arscan_lock);
        int unlockIcon = GetARResource(KJConstants.RES_arscan_unlock);
        if (lockIcon != -1 && unlockIcon != -1) {
            locked = isLocked;
            if (lockButton != null)
                lockButton.setImageDrawable(locked ? getResources().getDrawable(lockIcon) : getResources().getDrawable(unlockIcon));
            // Relies on super.onTrackerReady having created the renderer.
            renderer.setLocked(locked);
        } else {
            NativeLoader.logWarning("ARLib", "ar arscan_lock,arscan_unlock error!");
        }
    }

    /**
     * Frames are resolved in the order GetAnimResource returns them; a null or empty array leaves
     * animFrames unset and only logs a warning.
     */
    private void loadAnimFrames() {
        int resources[] = GetAnimResource();
        if (resources != null && resources.length != 0) {
            animFrames = new Drawable[resources.length];
            for (int i = 0; i < resources.length; i++)
                animFrames[i] = getResources().getDrawable(resources[i]);

        } else {
            NativeLoader.logWarning("ARLib", "ar animResource error!");
        }
    }

    @Override
    public final void onTrackerReady(ArInitError error) {
        // The base call builds the renderer and starts the tracker first, which the
        // updateLockState call at the end needs.
        super.onTrackerReady(error);
        if (error == null) {
            try {
                int menuResource = GetARResource(KJConstants.RES_arscan_menu);
                int backResource = GetARResource(KJConstants.RES_ibtBack);
                int lockResource = GetARResource(KJConstants.RES_ibtLock);
                int flipResource = GetARResource(KJConstants.RES_ibtFlip);
                int loadingResource = GetARResource(KJConstants.RES_ivLoading);
                int unlockResource = GetARResource(KJConstants.RES_arscan_unlock);
                // A missing id among these five skips the menu with a warning, as does a missing
                // unlock icon.
                if (menuResource == -1 || backResource == -1 || lockResource == -1 || flipResource == -1 || loadingResource == -1)
                    NativeLoader.logWarning("ARLib", "ar resource arscan_menu, back,lock,flip error!");
                else if (unlockResource == -1 || backResource == -1)
                    NativeLoader.logWarning("ARLib", "ar arscan_unlock error!");
                else {
                    scanLayout = (RelativeLayout) LayoutInflater.from(this).inflate(menuResource, null, false);
                    scanLayout.setVisibility(View.VISIBLE);
                    backButton = (ImageButton) scanLayout.findViewById(backResource);
                    lockButton = (ImageButton) scanLayout.findViewById(lockResource);
                    flipButton = (ImageButton) scanLayout.findViewById(flipResource);
                    // The flip button gets a listener but is hidden, so it cannot be tapped.
                    flipButton.setVisibility(View.GONE);
                    backButton.setOnClickListener(new BackClickListener(this));
                    lockButton.setOnClickListener(new LockClickListener(this));
                    flipButton.setOnClickListener(new FlipClickListener(this));
                    lockButton.setImageDrawable(getResources().getDrawable(unlockResource));
                    addContentView(scanLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    loadingImage = (ImageView) scanLayout.findViewById(loadingResource);
                    loadingImage.setVisibility(View.INVISIBLE);
                    loadAnimFrames();
                    handler.postDelayed(animRunnable, frameDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the menu was skipped, so AR starts locked whenever both lock icons
            // resolve.
            updateLockState(true);
        }
    }

    @Override
    public final void setScanEnabled(boolean flag) {
        scanning = flag;
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy, so it is already true while the player and tracker are
        // released.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen at once instead of going through onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
