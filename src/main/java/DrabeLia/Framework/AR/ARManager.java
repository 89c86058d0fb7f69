/*
 * Declares the static native entry points for account and AR setup, rendering, locking, and
 * subject and video info requests. The static block loads the kjg2ar library when the class is
 * first used, which is before any of these can be called.
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.Utils.MarkerVideoVO;
import DrabeLia.Framework.Utils.SubjectVO;

import android.app.Activity;

public class ARManager {
    public static native int Hello();

    public static native int InitAccount(Activity activity);

    public static native int InitAR(String key, String bucket, Activity activity);

    public static native int InitRendering();

    public static native int RenderLock(String name, Activity activity, PlayRenderController controller);

    public static native int Render(float[] texCoordTransformationMatrix, String videoFile);

    public static native SubjectVO RequestSubjectInfo();

    public static native MarkerVideoVO RequestVideoInfo(String markerName);

    static {
        System.loadLibrary("kjg2ar");
    }
}
