package DrabeLia.Framework.AR;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file and log helpers of the AR library.
 */
public class NativeLoader {

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    /** The names of the files in a folder; none when it does not exist. */
    public static List<String> listFiles(String dir) {
        String[] names = new File(dir).list();
        return names == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(names));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }
}
