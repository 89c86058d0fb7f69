/*
 * Puts a data sync in front of AR start. onCreate checks the key and bucket extras, initialises
 * the native AR layer and requests subject info on a background thread. When that info reaches
 * dispatchEvent, its version code is compared with the stored one. If the server version is newer,
 * outdated or unknown dataset files are deleted and missing ones downloaded; otherwise AR starts
 * at once. Download results come back through onTaskResult, which counts them down and starts AR
 * once none are pending, storing the new subject version only if no download failed.
 */
package DrabeLia.Framework.AR;

import DrabeLia.Framework.Utils.AppSession;
import DrabeLia.Framework.Utils.DownloadTask;
import DrabeLia.Framework.Utils.SubjectVO;
import DrabeLia.Framework.Utils.TaskListener;

import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class KJARCtrlActivity extends KJARActivity implements TaskListener {

    /**
     * Outstanding dataset file downloads, two per dataset (.dat and .xml); AR starts once this
     * reaches zero or below.
     */
    private int pendingDownloads;
    /**
     * Subject being synced and its new version; startArWhenReady stores the version after every
     * download has ended, unless downloadFailed was set.
     */
    private SubjectVO syncSubject;
    private int syncVcode;
    private boolean downloadFailed;
    Object pendingData;
    KJARCtrlActivity activity;

    public KJARCtrlActivity() {
        pendingDownloads = 0;
        activity = this;
    }

    /**
     * Resolves both paths canonically and accepts the name only if it lands strictly below dir.
     * For example, "a.xml" passes, while "../a.xml" or a name that resolves to dir itself fails.
     * An IOException also counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(base, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Works in three passes: it marks local .xml datasets for deletion, deletes their .xml and
     * .dat files and resets their stored versions, then queues every valid dataset whose two files
     * are not both present and passes the list to downloadFiles.
     */
    private void syncSubjectFiles(SubjectVO vo) {
        String dir = AppSession.getInstance().rootPath + vo.subjectId;
        List<String> list = NativeLoader.listFiles(dir);
        List<String> deleteList = new ArrayList<String>();
        for (int j = 0; j < list.size(); j++) {
            // The file name is lowercased, so the name compared with dataset names and later
            // deleted is lowercase.
            String file = list.get(j).toLowerCase();
            if (file.endsWith(".xml")) {
                String name = file.substring(0, file.length() - ".xml".length());
                int state = AppSession.getInstance().database.getVersion(name);
                // A local dataset is kept only if its stored version is above zero, it appears in
                // vo.datasets and the server version is not higher. For example, stored 3 with
                // server "3" is kept, server "4" is deleted, and a name missing from the list or
                // stored as 0 is deleted.
                if (state > 0) {
                    int i = 0;
                    while (i < vo.datasets.size()) {
                        if (!vo.datasets.get(i).name.equals(name)) {
                            i++;
                            continue;
                        }
                        if (Integer.parseInt(vo.datasets.get(i).version) > state)
                            deleteList.add(name);
                        break;
                    }
                    // i below the list size means a matching dataset was found and already
                    // decided, so the fallback delete below is skipped.
                    if (i != vo.datasets.size())
                        continue;
                }
                deleteList.add(name);
            }
        }

        for (int i = 0; i < deleteList.size(); i++) {
            String name = deleteList.get(i);
            AppSession.getInstance().database.setVersion(name, 0);
            NativeLoader.deleteFile(dir + "/" + name + ".xml");
            NativeLoader.deleteFile(dir + "/" + name + ".dat");
        }

        List<String> downloadList = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();
        for (int i = 0; i < vo.datasets.size(); i++) {
            if (vo.datasets.get(i).name == null || !isInsideDir(dir, vo.datasets.get(i).name + ".xml")) {
                Log.e("KJARCtrlActivity", "invalid dataset name: " + vo.datasets.get(i).name);
                continue;
            }
            if (NativeLoader.exists(dir + "/" + vo.datasets.get(i).name + ".xml")
                    && NativeLoader.exists(dir + "/" + vo.datasets.get(i).name + ".dat"))
                continue;
            downloadList.add(vo.datasets.get(i).name);
            urlList.add(vo.datasets.get(i).url);
            // Each queued dataset's server version is recorded here; a non-numeric version throws
            // and is caught in dispatchEvent.
            AppSession.getInstance().database.setVersion(vo.datasets.get(i).name, Integer.parseInt(vo.datasets.get(i).version));
        }
        downloadFiles(dir, downloadList, urlList);
    }

    private void downloadFiles(String dir, List<String> nameList, List<String> urlList) {
        // Shifting by one doubles the count, so 3 datasets give 6 pending files.
        pendingDownloads = nameList.size() << 1;
        // With nothing to download no download reports back, so AR starts here.
        startArWhenReady();
        for (int i = 0; i < nameList.size(); i++) {
            String name = nameList.get(i);
            String url = urlList.get(i);
            String file = dir + "/" + name + ".dat";
            String fileUrl = url + ".dat";
            // Each task reports to onTaskResult with its own event id, which decides whether the
            // pending counter is decremented.
            DownloadTask task = new DownloadTask(this, file, KJConstants.EB_DatasetDownload);
            task.execute(fileUrl);

            file = dir + "/" + name + ".xml";
            fileUrl = url + ".xml";
            task = new DownloadTask(this, file, KJConstants.EB_DatasetDownloadXml);
            task.execute(fileUrl);
        }
    }

    private void startArWhenReady() {
        if (pendingDownloads <= 0) {
            // A newer subject version is stored only once every download has succeeded.
            if (syncSubject != null && !downloadFailed)
                AppSession.getInstance().database.setVersion(syncSubject.subjectId, syncVcode);
            super.startAR();
        }
    }

    @Override
    public final void dispatchEvent(int event, Object data) {
        // 请求数据成功
        if (event == KJConstants.EB_SubjectInfo) {
            SubjectVO vo = (SubjectVO) data;
            if (vo != null) {
                try {
	                AppSession.getInstance().put("subject_vo", vo);
	                String dir = AppSession.getInstance().rootPath + vo.subjectId;
	                if (!NativeLoader.exists(dir))
	                    NativeLoader.mkdirs(dir);
	                int oldVcode = AppSession.getInstance().database.getVersion(vo.subjectId);
	                int newVcode = Integer.parseInt(vo.versionCode);
	                // Only a strictly newer version triggers a sync; an equal or lower one starts
	                // AR directly and then writes that version to the store.
	                if (newVcode > oldVcode) {
	                    syncSubject = vo;
	                    syncVcode = newVcode;
	                    downloadFailed = false;
	                    syncSubjectFiles(vo);
	                } else {
	                    startAR();
	                    AppSession.getInstance().database.setVersion(vo.subjectId, newVcode);
	                }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            } else {
                // 显示错误
                super.showMessage("您的数据错误！");
            }
        }
        // Every event, subject info included, also goes to the base class and from there to the
        // play controller once one exists.
        super.dispatchEvent(event, data);
    }

    @Override
    public final void onTaskResult(Object data, boolean success, int eventId) {
        // A successful result is dispatched before counting. A failed download still counts down
        // so that AR can start; it only blocks storing the subject version.
        if (success)
            dispatchEvent(eventId, data);
        if (eventId == KJConstants.EB_DatasetDownload) {
            if (!success)
                downloadFailed = true;
            pendingDownloads--;
            startArWhenReady();
        } else if (eventId == KJConstants.EB_DatasetDownloadXml) {
            if (!success)
                downloadFailed = true;
            pendingDownloads--;
            startArWhenReady();
        }
    }

    /**
     * pendingData is cleared and the task runs on a new thread, off the UI thread.
     */
    public final void startTask(int eventId, Object data) {
        pendingData = null;
        ArTaskRunnable runnable = new ArTaskRunnable(this, eventId, data);
        new Thread(runnable).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("KJARCtrlActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // A missing extras bundle throws inside this try and is only logged.
        try {
            Bundle bundle = getIntent().getExtras();
            String key = bundle.getString("ar_key");
            String bucket = bundle.getString("ar_bucket");
            // A missing key or bucket ends onCreate without requesting data, so AR never starts; a
            // negative InitAR result is only logged and the request still goes out.
            if (key == null || key.equals("")) {
                Log.e("ARLib", "账号key错误！");
                return;
            }
            if (bucket == null || bucket.equals("")) {
                Log.e("ARLib", "bucket错误！");
                return;
            }

            int initResult = ARManager.InitAR(key, bucket, this);
            if (initResult < 0) {
                Log.e("ARLib", "ar初始化失败！");
            }
            // 请求数据
            startTask(KJConstants.EB_SubjectInfo, null);
        } catch (Exception e) {
            Log.e("KJARCtrlActivity", e.getMessage());
        }
    }
}
