package DrabeLia.Framework.Utils;

import android.os.AsyncTask;

import com.sydarel.newsconference.toolbox.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the url given to execute into a file and reports (file path, success, event id) to the
 * listener on the UI thread. A failed download leaves no file behind.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
    private final TaskListener listener;
    private final String file;
    private final int eventId;

    public DownloadTask(TaskListener listener, String file, int eventId) {
        this.listener = listener;
        this.file = file;
        this.eventId = eventId;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try (InputStream in = new URL(HttpHelper.url(urls[0])).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            new File(file).delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        listener.onTaskResult(file, success, eventId);
    }
}
