package DrabeLia.Framework.AR;

import DrabeLia.Framework.Utils.MarkerVideoVO;
import DrabeLia.Framework.Utils.ScreenSize;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Video details for the render controller: the file a video is stored under in the data folder,
 * the subtitles of the marker videos reported so far, and the message for a missing video.
 */
public class RenderHelper {
    public KJARActivity activity;
    private final Map<String, String> subtitles = new Hashtable<String, String>();
    private final Set<String> missing = new HashSet<String>();

    public void handleEvent(int event, Object data) {
        if (event == KJConstants.EB_VideoInfo && data != null) {
            MarkerVideoVO vo = (MarkerVideoVO) data;
            subtitles.put(vo.videoUrl, vo.subtitle);
        }
    }

    /** The last segment of a video's path or address, e.g. "http://host/v/a.mp4" gives "a.mp4". */
    public String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getSubtitle(String path) {
        String subtitle = subtitles.get(path);
        return subtitle == null ? "" : subtitle;
    }

    /** Tells the user once per path that it names no video. */
    public void showMissing(String path) {
        if (missing.add(path))
            activity.showMessage("视频不存在：" + path);
    }

    public static ScreenSize getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }
}
