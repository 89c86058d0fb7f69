/*
 * Stand-in for the AR library's native part (libkjg2ar behind ARManager's native methods), which
 * can't be had here: a Robolectric shadow, applied to the tests and to the README's start command by
 * src/test/resources/robolectric.properties. InitAR keeps the account key and bucket; RequestSubjectInfo
 * asks the AR service (host api.kjg2ar.example) for their subject. The other natives are not stood in
 * for: nothing reaches them on this host (the rendering ones need GL).
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.Utils.SubjectVO;

import android.app.Activity;

import com.google.gson.Gson;
import com.sydarel.newsconference.toolbox.http.HttpHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@Implements(ARManager.class)
public class ShadowARManager {
    private static String key;
    private static String bucket;

    /** Instead of loading the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int InitAR(String key, String bucket, Activity activity) {
        ShadowARManager.key = key;
        ShadowARManager.bucket = bucket;
        return 0;
    }

    /** The subject of the key and bucket given to InitAR; null when the service has none or can't be reached. */
    @Implementation
    protected static SubjectVO RequestSubjectInfo() {
        String url = HttpHelper.url("http://api.kjg2ar.example/subject?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8)
                + "&bucket=" + URLEncoder.encode(bucket, StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, SubjectVO.class);
        } catch (IOException e) {
            return null;
        }
    }
}
