package DrabeLia.Framework.Utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * Values shared by the AR screens for the life of the process, the AR data folder, and the stored
 * versions of subjects and datasets.
 */
public class AppSession {
    private static final AppSession instance = new AppSession();
    private final Map<String, Object> values = new Hashtable<String, Object>();
    public String rootPath;
    public final Database database = new Database();

    public static AppSession getInstance() {
        return instance;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * Versions by name, kept in versions.properties of the data folder; a name never stored is 0.
     */
    public static class Database {
        private final Properties versions = new Properties();
        private File file;

        public synchronized void init(String root) {
            file = new File(root, "versions.properties");
            versions.clear();
            try (InputStream in = new FileInputStream(file)) {
                versions.load(in);
            } catch (IOException e) {
                Log.d("AppSession", "no stored versions yet");
            }
        }

        public synchronized int getVersion(String name) {
            return Integer.parseInt(versions.getProperty(name, "0"));
        }

        public synchronized void setVersion(String name, int version) {
            versions.setProperty(name, String.valueOf(version));
            try (OutputStream out = new FileOutputStream(file)) {
                versions.store(out, null);
            } catch (IOException e) {
                Log.e("AppSession", "versions not saved", e);
            }
        }
    }
}
