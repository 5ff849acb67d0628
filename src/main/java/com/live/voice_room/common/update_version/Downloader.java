/*
 * Queues APK and patch downloads with the system DownloadManager and reports their state.
 * downloadAPK or downloadPatch must run first, because they set the DownloadManager and task id
 * that every query method reads; the task id is also saved under the "taskId" preference key. For
 * APK downloads, a completion broadcast calls checkDownloadStatus, which on success sets the
 * shared static flag, starts installation and notifies the listener. Patch downloads register no
 * receiver. getBytesAndStatus gives callers a snapshot they can poll, and run is a 500 ms polling
 * loop that only logs progress.
 */
package com.live.voice_room.common.update_version;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.privador.library.util.common.CommonUtil;
import com.privador.library.util.common.FileUtil;
import com.privador.library.util.common.LogUtil;
import com.privador.library.util.common.SharedPreUtils;
import com.live.voice_room.util.Utils;

import java.io.File;
import java.util.UUID;

public class Downloader extends Thread {

    /**
     * Id returned by enqueue; it stays 0 until a download is queued, which removeCurrApkDownload
     * checks.
     */
    private long mTaskId;
    private Context mContext;
    private String versionName;
    /**
     * Absolute target path of the current APK download; only downloadAPK sets it, so it stays null
     * for patch downloads, yet it is still what installation and the finish callback receive.
     */
    private String apkPath;
    private DownloadManager downloadManager;
    private OnDownloaderListener onDownloaderListener;
    /**
     * Filtered only by action, so any download-complete broadcast re-queries the stored task id;
     * registered in downloadAPK and unregistered once success or failure is seen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };
    /**
     * Static so UpdateUtils can see a finished APK download without holding this instance; set on
     * success and cleared by UpdateUtils.
     */
    public static boolean finishDownloadApk = false;

    public Downloader(Context context) {
        this.mContext = context;
    }

    public Downloader(Context context, OnDownloaderListener onDownloaderListener) {
        this.mContext = context;
        this.onDownloaderListener = onDownloaderListener;
    }

    public String getApkDownloadPath() {
        return apkPath;
    }

    public void downloadAPK(String versionUrl, String versionName) {
        this.versionName = versionName;
        // The file name is a random UUID with its dashes removed (32 hex characters), so every
        // call targets a new file under <package>/apk/ in the public Downloads folder.
        String apkSubPath = CommonUtil.getPackageName(mContext) + "/apk/"
                + UUID.randomUUID().toString().replaceAll("-", "")
                + ".apk";
        // Absolute form of the same location handed to setDestinationInExternalPublicDir below.
        apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + apkSubPath;
        // Deletion errors are printed and ignored, so a missing file does not stop the download.
        delFile();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionUrl));//设置下载目标连接
        request.setAllowedOverRoaming(false);//移动网络漫游的情况，是否允许下载

        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type is derived from the URL's extension; an unrecognised extension yields
        // null.
        String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(versionUrl));
        request.setMimeType(mimeString);//设置题头文件类型
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);//下载进行时VISIBILITY_VISIBLE（显示消息图标和进度条）；
        request.setVisibleInDownloadsUi(true);//在通知栏和系统的下载内容显示和隐藏app下载内容，
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkSubPath);//设置下载存放路径,（基于SD卡的共有目录路径，Downloads（DirectoryDownloads））
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);//下载
        // Overwrites any earlier task id held by this instance; that earlier download keeps
        // running but is no longer tracked here.
        mTaskId = downloadManager.enqueue(request);
        mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));//注册下载完成监听
        // Saved so UpdateUtils.cancelTask can remove this download later, even from another
        // instance.
        SharedPreUtils.getInstance().putLong("taskId", mTaskId);
    }

    public void downloadPatch(String versionUrl, String versionName) {
        // Patch files are named after versionName inside the app's own external "patch" folder, so
        // repeating a version reuses the same name.
        String apkSubPath = versionName + ".apk";
        try {
            // A null external directory or a failed delete is caught and printed, and the download
            // still proceeds.
            String delFileName = mContext.getExternalFilesDir("patch").getPath() + "/" + apkSubPath;
            FileUtil.deleteFile(delFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionUrl));//设置下载目标连接
        request.setAllowedOverRoaming(false);//移动网络漫游的情况，是否允许下载
        request.setDestinationInExternalFilesDir(mContext,"patch",apkSubPath);
        request.setVisibleInDownloadsUi(false);//在通知栏和系统的下载内容显示和隐藏app下载内容，
        // Hidden, with no completion receiver, so patch progress is visible only through the query
        // methods.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);//下载时不显示通知
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);//下载
        mTaskId = downloadManager.enqueue(request);
        // Shares the "taskId" key with APK downloads, so whichever task of either kind was queued
        // last is the one cancelTask removes.
        SharedPreUtils.getInstance().putLong("taskId", mTaskId);
    }

    public void removeCurrApkDownload() {
        // Skipped when nothing was queued; DownloadManager.remove also deletes the downloaded
        // file.
        if (downloadManager != null && mTaskId > 0) {
            downloadManager.remove(mTaskId);
        }
    }

    private void delFile() {
        try {
            FileUtil.deleteFile(apkPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //监听Manager下载是否完成的监听
    public int checkDownloadStatus() {
        // Stays 0 when the task row no longer exists, since no DownloadManager status constant is
        // 0.
        int status = 0;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            LogUtil.iNotToFile("Downloader", ">>>status");
            // Paused and pending have no break, so they fall through into the running case and
            // also report progress.
            switch (status) {

                case DownloadManager.STATUS_PAUSED:
                    LogUtil.iNotToFile("Downloader", ">>>下载暂停");
                case DownloadManager.STATUS_PENDING:
                    LogUtil.iNotToFile("Downloader", ">>>下载延迟");
                case DownloadManager.STATUS_RUNNING:
                    LogUtil.iNotToFile("Downloader", ">>>正在下载");
                    int length = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int total_length = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // A fraction of the total; for example, 512 of 2048 bytes gives 0.25.
                    float progress = (float) length / (float) total_length;
                    if (onDownloaderListener != null) {
                        onDownloaderListener.progress(progress);
                    }
                    Log.e("test", "download progress = " + progress);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    LogUtil.iNotToFile("Downloader", ">>>下载完成");
                    // Set before installing so UpdateUtils can detect completion on its next poll
                    // or in onResume.
                    finishDownloadApk = true;
                    Utils.installAPK(mContext, apkPath);
                    // After this, later broadcasts no longer reach this instance; the cursor is
                    // still closed below.
                    mContext.unregisterReceiver(receiver);
                    if (onDownloaderListener != null) {
                        onDownloaderListener.finish(apkPath);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    LogUtil.iNotToFile("Downloader", ">>>下载失败");
                    mContext.unregisterReceiver(receiver);
                    if (onDownloaderListener != null) {
                        onDownloaderListener.failure();
                    }
                    break;
            }
        }
        c.close();
        return status;
    }

    /**
     * Logging only: writes the source URI, the local file name, and the total and downloaded byte
     * counts for the current task.
     */
    public void query() {

        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(mTaskId);
        Cursor cursor = downloadManager.query(downloadQuery);

        if (cursor != null && cursor.moveToFirst()) {

            int fileName = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            int fileUri = cursor.getColumnIndex(DownloadManager.COLUMN_URI);
            String fn = cursor.getString(fileName);
            String fu = cursor.getString(fileUri);
            int totalSizeBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDownloadSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            int totalSizeBytes = cursor.getInt(totalSizeBytesIndex);
            int bytesDownloadSoFar = cursor.getInt(bytesDownloadSoFarIndex);
            Log.e(getClass().getName(), "from " + fu + " 下载到本地 " + fn + " 文件总大小:" + totalSizeBytes + " 已经下载:" + bytesDownloadSoFar);
            cursor.close();
        }
    }

    public long[] getBytesAndStatus() {
        // Layout is {bytes so far, total bytes, status}; the defaults -1, -1, 0 remain when the
        // task row is missing.
        long[] bytesAndStatus = new long[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mTaskId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                bytesAndStatus[0] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytesAndStatus;
    }


    @Override
    public void run() {
        // Nothing to poll until downloadAPK or downloadPatch has set the DownloadManager.
        if (downloadManager == null) {
            return;
        }
        //初始化一个查询实例
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(mTaskId);
        while (true) {
            //延时循环查询下载信息
            SystemClock.sleep(500);
            Cursor c = downloadManager.query(query);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                c.close();
                // Keeps logging every 500 ms until the task succeeds or fails; a missing row also
                // ends the loop.
                if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                    query();

                } else {
                    break;
                }
            } else {
                c.close();
                break;
            }
        }

    }

    /**
     * Callbacks fired from checkDownloadStatus; progress is sent for the paused, pending and
     * running states alike.
     */
    public interface OnDownloaderListener {
        void progress(float progress);

        void finish(String downloadPath);

        void failure();
    }
}
