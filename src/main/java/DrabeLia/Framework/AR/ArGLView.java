package DrabeLia.Framework.AR;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The AR screen's GL view; KJARActivity sets its EGL context, config and renderer.
 */
public class ArGLView extends GLSurfaceView {
    public ArGLView(Context context) {
        super(context);
    }
}
