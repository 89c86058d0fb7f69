/*
 * Starts downloads through the system DownloadManager and reports their progress to per-download
 * listeners. Each download id gets an entry in three static maps: listener, polling task and
 * scheduled future. A pool task re-queries the download every 100 ms and posts its status and byte
 * counts to a Handler, which calls the listener on the Handler's thread. A broadcast receiver,
 * registered when the single instance is built, handles completion, reads the file name from the
 * last poll and clears the id's entries. Failure, completion and remove all end polling through
 * removeOnProgressChangeListener; release tears down the receiver and the pool.
 */
package org.lorvidor.library.toolbox;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载帮助类
 */
public class DownloadHelper {

    /**
     * Single shared instance; release sets it back to null so the next create builds a new one.
     */
    private static DownloadHelper mHelper;
    private Context mCtx;
    private DownloadManager mManager;
    /**
     * Keyed by DownloadManager id; an id stays in LISTENERS and OBSERVERS from
     * addOnProgressChangeListener until removeOnProgressChangeListener.
     */
    private static Map<Long, OnProgressChangeListener> LISTENERS = new HashMap<>();
    private static Map<Long, DownloadChangeObserver> OBSERVERS = new HashMap<>();
    private static Map<Long, ScheduledFuture> mPoolSchedule = new HashMap<>();
    /**
     * Runs the polling tasks, up to five at once; after shutdownNow in release, ThreadPoolExecutor
     * rejects any later schedule.
     */
    private ScheduledThreadPoolExecutor poolExecutor = new ScheduledThreadPoolExecutor(5);
    private Handler mHandler;
    private CompleteReceiver mCompleteReceiver;

    /**
     * Bundle keys for the message each poll sends to mHandler.
     */
    private static final String DOWNLOAD_ID = "DOWNLOAD_ID";
    private static final String TOTAL_SIZE_BYTES = "TOTAL_SIZE_BYTES";
    private static final String BYTES_DOWNLOADED_SO_FAR = "BYTES_DOWNLOADED_SO_FAR";


    private DownloadHelper(Context ctx) {
        mCtx = ctx;
        mManager = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // create must first run on a thread with a Looper, such as the main thread; listener
        // progress and error callbacks then run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    long downloadId = bundle.getLong(DOWNLOAD_ID);
                    // msg.what carries the DownloadManager status. Failed is reported as an error
                    // and ends polling. Every other status, including pending, paused and
                    // successful, is reported as progress.
                    if (msg.what != DownloadManager.STATUS_FAILED) {
                        onProgressChanged(downloadId, msg.what, bundle.getLong(TOTAL_SIZE_BYTES), bundle.getLong(BYTES_DOWNLOADED_SO_FAR));
                    } else {
                        onError(downloadId);
                    }
                }

            }
        };
        mCompleteReceiver = new CompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered once here with the context given to the first create call, and unregistered
        // only by release.
        mCtx.registerReceiver(mCompleteReceiver, filter);

    }

    /**
     * Later calls return the existing instance and ignore their ctx; the lock stops two threads
     * from building two instances.
     */
    public static DownloadHelper create(Context ctx) {
        if (mHelper == null) {
            synchronized (DownloadManager.class) {
                if (mHelper == null) {
                    mHelper = new DownloadHelper(ctx);
                }
            }
        }
        return mHelper;
    }


    /**
     * After this the instance cannot poll again, because its pool is shut down and mHandler is
     * null; call create again for a fresh one.
     */
    public void release() {
        if (mCtx != null && mCompleteReceiver != null) {
            mCtx.unregisterReceiver(mCompleteReceiver);
        }
        poolExecutor.shutdownNow();
        mHelper = null;
        mHandler = null;
    }

    /**
     * Removes the downloads from DownloadManager, then calls onCancel on each id's listener and
     * stops its polling. An id with no listener is still removed from the system queue.
     */
    public void remove(long... id) {
        if (mManager != null) {
            mManager.remove(id);
        }

        for (int i = 0; i < id.length; i++) {
            long downloadId = id[i];
            OnProgressChangeListener listener = LISTENERS.get(downloadId);
            if (listener != null) {
                listener.onCancel();
            }
            removeOnProgressChangeListener(downloadId);
        }
    }


    public long download(String url, boolean allowMobile, OnProgressChangeListener listener) {
        return download(url, url.substring(url.lastIndexOf("/")), allowMobile, listener);
    }

    public long download(String url, String fileName, boolean allowMobile) {
        return download(url, fileName, allowMobile, null);
    }


    /**
     * The file goes to the app's external files dir under Environment.DIRECTORY_DOWNLOADS; polling
     * starts as soon as the request is queued, even when listener is null.
     */
    public long download(String url, String fileName, boolean allowMobile, OnProgressChangeListener listener) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalFilesDir(mCtx, Environment.DIRECTORY_DOWNLOADS, fileName);

        // Without allowMobile only Wi-Fi may carry the download; with it, mobile data and metered
        // networks are allowed too.
        if (!allowMobile) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        } else {
            request.setAllowedOverMetered(true);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        }

        long downloadId = mManager.enqueue(request);
        addOnProgressChangeListener(downloadId, listener);
        return downloadId;
    }


    /**
     * Polling starts at once, with delay 0, and then repeats every 100 ms. Each task keeps the
     * current mHandler, so this must be called before release.
     */
    public void addOnProgressChangeListener(long downloadId, OnProgressChangeListener listener) {
        LISTENERS.put(downloadId, listener);
        DownloadChangeObserver observer = new DownloadChangeObserver(mHandler, downloadId);
        OBSERVERS.put(downloadId, observer);
        ScheduledFuture scheduledFuture = poolExecutor.scheduleAtFixedRate(observer, 0, 100, TimeUnit.MILLISECONDS);
        mPoolSchedule.put(downloadId, scheduledFuture);
    }

    /**
     * Stops polling for the id: it drops the listener, takes the task out of the pool queue and
     * cancels its future, interrupting a run in progress. For an id with no observer, only the
     * listener entry is dropped.
     */
    public void removeOnProgressChangeListener(long downloadId) {
        LISTENERS.remove(downloadId);
        DownloadChangeObserver observer = OBSERVERS.remove(downloadId);
        if (observer != null) {
            poolExecutor.remove(observer);
            ScheduledFuture scheduledFuture = mPoolSchedule.get(downloadId);
            if (!scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }
        }
    }

    /**
     * Only a registered listener gets onError, and only then is polling stopped.
     */
    private void onError(long downloadId) {
        OnProgressChangeListener listener = LISTENERS.get(downloadId);
        if (listener != null) {
            listener.onError();
            removeOnProgressChangeListener(downloadId);
        }
    }

    private void onCancel(long downloadId) {
        OnProgressChangeListener listener = LISTENERS.get(downloadId);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * status is a DownloadManager STATUS_ value, or 0 if no poll has found the download yet.
     */
    private void onProgressChanged(long downloadId, int status, long totalSizeBytes, long soFarBytes) {
        OnProgressChangeListener listener = LISTENERS.get(downloadId);
        if (listener != null) {
            listener.onProgressChanged(status, totalSizeBytes, soFarBytes);
        }
    }


    /**
     * The pool uses this as a Runnable rather than starting it as its own thread; each run reads
     * the download once and sends one message.
     */
    class DownloadChangeObserver extends Thread {
        private DownloadManagerPro mPro;
        private Handler mHandler;

        public DownloadChangeObserver(Handler handler, long downloadId) {
            this.mPro = new DownloadManagerPro(downloadId);
            this.mHandler = handler;
        }

        public DownloadManagerPro getDownloadManagerPro() {
            return mPro;
        }

        @Override
        public void run() {
            // Refreshes mPro's fields from a new query; the receiver later reads the file name
            // from this same object.
            mPro.getBytesAndStatus();

            Message msg = mHandler.obtainMessage();
            msg.what = mPro.getStatus();
            Bundle bundle = new Bundle();
            bundle.putLong(DOWNLOAD_ID, mPro.getDownloadId());
            bundle.putLong(TOTAL_SIZE_BYTES, mPro.getTotalSizeBytes());
            bundle.putLong(BYTES_DOWNLOADED_SO_FAR, mPro.getSoFarBytes());
            msg.setData(bundle);
            mHandler.sendMessage(msg);

        }
    }


    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is -1 when the extra is absent; no listener is stored under -1, so only the
            // removal step runs.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            onComplete(downloadId);
        }


        /**
         * The file name comes from the last poll, not from this broadcast, so a download that ends
         * before any poll saw its local file gets onError instead of onComplete. The id's entries
         * are cleared in every case.
         */
        private void onComplete(long downloadId) {
            OnProgressChangeListener listener = LISTENERS.get(downloadId);
            if (listener != null) {
                String fileName = null;
                DownloadChangeObserver changeObserver = OBSERVERS.get(downloadId);
                Uri fileUri = null;
                if (changeObserver != null) {
                    DownloadManagerPro downloadManagerPro = changeObserver.getDownloadManagerPro();
                    fileName = downloadManagerPro.getFileName();
                    // From Android N the system gives the file's URI; earlier, the polled local
                    // URI string is wrapped in a File and turned into a file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = mManager.getUriForDownloadedFile(downloadId);
                    } else {
                        String uri = downloadManagerPro.getFileUri();
                        if (!TextUtils.isEmpty(uri)) {
                            fileUri = Uri.fromFile(new File(uri));
                        }
                    }

                }

                if (!TextUtils.isEmpty(fileName)) {
                    listener.onComplete(fileName, fileUri);
                } else {
                    listener.onError();
                }

            }
            removeOnProgressChangeListener(downloadId);

        }
    }


    /**
     * Holds the last values read for one download; the fields keep their previous values when a
     * query finds no row.
     */
    public class DownloadManagerPro {
        private long downloadId;//下载id
        private String fileName;//文件名称
        private int status;//状态
        private long totalSizeBytes;//总大小，单位为byte
        private long soFarBytes;//当前下载的大小，单位为B
        private String fileUri;

        public DownloadManagerPro(long downloadId) {
            this.downloadId = downloadId;
        }

        /**
         * Queries the one row for downloadId and copies the status, total and downloaded bytes and
         * local URI into the fields. DownloadManager reports the total as -1 while the size is
         * unknown.
         */
        public void getBytesAndStatus() {
            Cursor cursor = null;
            try {
                cursor = mManager.query(new DownloadManager.Query().setFilterById(downloadId));
                if (cursor != null && cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    totalSizeBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    soFarBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    fileUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // From N the name is the path part of the local URI; earlier it is the
                    // COLUMN_LOCAL_FILENAME column.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (!TextUtils.isEmpty(fileUri)) {
                            fileName = Uri.parse(fileUri).getPath();
                        }
                    } else {
                        fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }
                }
            } finally {
                // Closed in finally so that an exception from a column lookup still releases the
                // cursor.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public long getDownloadId() {
            return downloadId;
        }

        public int getStatus() {
            return status;
        }


        public long getTotalSizeBytes() {
            return totalSizeBytes;
        }

        public long getSoFarBytes() {
            return soFarBytes;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFileUri() {
            return fileUri;
        }

    }


    /**
     * Progress and polled errors arrive on mHandler's thread, onComplete and its fallback onError
     * in the receiver's onReceive, and onCancel on the thread calling remove.
     */
    public interface OnProgressChangeListener {

        void onComplete(String name, Uri uri);

        void onCancel();

        void onError();

        void onProgressChanged(int status, long totalSizeBytes, long soFarBytes);

    }

}
