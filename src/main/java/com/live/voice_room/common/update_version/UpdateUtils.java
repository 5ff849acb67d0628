/*
 * Asks the server for a new app version, then either continues the caller's flow or shows an
 * update dialog that downloads and installs the APK. getUpdate fetches an Update, may start a
 * patch query for matching users, and then chooses between updateApk and the DoSomething or
 * SplashDoSomething callback. Downloads run through Downloader while a 500 ms Rx interval polls
 * byte counts into the dialog. Completion arrives through the complete callback, the dialog's own
 * progress result, or Downloader's static flag, which onResume also checks. The owner passed in
 * must also be a Context, since it is cast for activities and system services.
 */
package com.live.voice_room.common.update_version;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.privador.library.util.common.CommonUtil;
import com.privador.library.util.common.FileUtil;
import com.privador.library.util.common.SharedPreUtils;
import com.privador.library.util.http.HttpErrorException;
import com.privador.library.util.http.HttpObserver;
import com.privador.library.util.rx.RxUtil;
import com.live.voice_room.app.MyApp;
import com.live.voice_room.flavors.FlavorsLoadMethod;
import com.live.voice_room.main.data.api.MainApi;
import com.live.voice_room.main.data.bean.Update;
import com.live.voice_room.util.UserUtil;
import com.live.voice_room.util.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class UpdateUtils {

    /**
     * Cast to Context wherever an activity or system service is needed, so the owner must be a
     * Context subclass such as an activity.
     */
    LifecycleOwner context;
    /**
     * Non-null only while the dialog is shown; onDismiss clears it.
     */
    UpdateDialog updateDialog = null;
    Downloader downloader = null;
    /**
     * Once true, the dialog's downloading action installs filePath.
     */
    boolean finishDownload = false;
    String filePath;
    DoSomething doSomething;
    /**
     * The 500 ms polling subscription; it is disposed on completion, on failure, on dismissal, or
     * before a new download starts.
     */
    Disposable disposable;
    /**
     * Which of the two callbacks is set depends on the constructor used; doSomething calls
     * whichever is non-null.
     */
    SplashDoSomething splashDoSomething;

    public UpdateUtils(LifecycleOwner context, DoSomething doSomething) {
        this.context = context;
        this.doSomething = doSomething;
    }

    public UpdateUtils(LifecycleOwner context, SplashDoSomething splashDoSomething){
        this.context = context;
        this.splashDoSomething = splashDoSomething;
    }

    public void onResume() {
        // Picks up a completion that Downloader recorded while the screen was paused. The flag is
        // cleared only when a dialog and a path exist, and the dialog is marked finished only if
        // the file is on disk.
        if (Downloader.finishDownloadApk && updateDialog != null && !TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                finishDownload = true;
                if (updateDialog != null) {
                    updateDialog.setFinishDownload();
                }
            }
            Downloader.finishDownloadApk = false;


        }
    }

    void doSomething() {
        if (doSomething != null) {
            doSomething.doSomething();
        }
        if(splashDoSomething != null){
            splashDoSomething.doSomething();
        }
    }

    public void getUpdate() {

        MainApi.getInstance().update()
                .subscribe(new HttpObserver<Update>() {
                    @Override
                    public void onError(HttpErrorException e) {
                        // Codes 540, 541 and 530 produce no callback at all; other errors reach
                        // only the splash callback, so a DoSomething caller is never told of a
                        // failure.
                        if(e.getCode() == 540 || e.getCode() == 541 || e.getCode() == 530){
                        }else{
                            if(splashDoSomething != null){
                                splashDoSomething.onError(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Update update) {
                        getUpdate(update);
                    }
                });
    }

    public void getUpdate(Update update) {
        if (update != null) {
            // Recorded before any decision, so even a response with no new version counts as
            // today's check.
            UserUtil.INSTANCE.setUpdateToday();
            if (update.getHotVersionNum() > 0) {
                // A hot user id of "-1" starts the patch query for every user; any other id starts
                // it only for the matching user.
                if ("-1".equals(update.getHotUserId()) || update.getHotUserId().equals(String.valueOf(UserUtil.getUserId()))) {
                    updatePatch();
                }
            }
            // Only version numbers above 1000010 that come with a download URL open the dialog;
            // for example, 1000011 shows it, while 1000010 or an empty URL goes straight to the
            // callback.
            if (1000010 < update.getVersionNum() && !TextUtils.isEmpty(update.getDownloadUrl())) {
                updateApk(update);
            } else {
                doSomething();
            }
        } else {
            doSomething();
        }
    }

    private void updateApk(Update update) {

        if(!TextUtils.isEmpty(update.getDescribe())){
            // Turns each "&brep;" marker in the description into a line break for display.
            update.setDescribe(update.getDescribe().replace("&brep;","\n"));
        }
        try {
            // Empties the whole apk folder that Downloader.downloadAPK writes into, so earlier
            // APKs are removed before a new one; errors are printed and ignored.
            String apkParentFiles = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + CommonUtil.getPackageName(MyApp.mContext) + "/apk/";
            File file = new File(apkParentFiles);
            FileUtil.deleteFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdateDialog.OnActionListener onActionListener = new UpdateDialog.OnActionListener() {
            @Override
            public void updateListener() {
                // URLs that do not end in "apk" are handed to whichever app handles ACTION_VIEW
                // instead of being downloaded.
                if (!update.getDownloadUrl().endsWith("apk")) {
                    Uri uri = Uri.parse(update.getDownloadUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ((Context) context).startActivity(intent);
                } else {
                    if (updateDialog != null) {
                        updateDialog.setDownloading();
                    }
                    download(true, update.getDownloadUrl(), update.getVersion(), new DownloaderListener() {

                        @Override
                        public void progress(long[] values) {
                            if (updateDialog != null) {
                                // setDownloading reports whether the dialog considers the download
                                // done; either that or Downloader's static flag shows the finished
                                // state and ends polling.
                                finishDownload = updateDialog.setDownloading(values);
                                if (finishDownload || Downloader.finishDownloadApk) {
                                    updateDialog.setFinishDownload();
                                    Downloader.finishDownloadApk = false;
                                    if (disposable != null) {
                                        disposable.dispose();
                                    }
                                }
                            }
                        }

                        @Override
                        public void complete() {
                            // Reached through Downloader's finish callback, which comes from the
                            // completion broadcast rather than from polling.
                            finishDownload = true;
                            if (updateDialog != null) {
                                updateDialog.setFinishDownload();
                            }
                            if (disposable != null) {
                                disposable.dispose();
                            }
                        }

                        @Override
                        public void failure() {
                            // Continues the caller's flow without dismissing the dialog.
                            doSomething();
                            if (disposable != null) {
                                disposable.dispose();
                            }
                        }

                    });
                }
            }

            @Override
            public void mustUpdateListener() {
                // Forced updates take the same path as optional ones.
                updateListener();
            }

            @Override
            public void downloadingListener() {
                // Ignored until finishDownload is set.
                if (finishDownload) {
                    Utils.installAPK((Context) context, filePath);
                }
            }

            @Override
            public void notUpdateListener() {
                if (downloader != null) {
                    // Removes the queued download and its partial file; with no dialog showing,
                    // the caller's flow continues directly.
                    downloader.removeCurrApkDownload();
                }
                if (updateDialog != null) {
                    updateDialog.dismiss();
                } else {
                    doSomething();
                }

            }

            @Override
            public void onDismiss() {
                doSomething();
                // Cleared so later progress callbacks and onResume stop touching a closed dialog.
                updateDialog = null;
                if (disposable != null) {
                    disposable.dispose();
                }
            }
        };

        updateDialog = UpdateDialog.showDialog((Context) context, update, onActionListener);
        // Runs right after the dialog appears and before any new download is queued, so it removes
        // the task id saved by an earlier run.
        cancelTask();
    }


    public interface DoSomething {
        void doSomething();
    }

    public interface SplashDoSomething{
        void doSomething();

        void onError(String errorMsg);
    }


    public void updatePatch() {
        FlavorsLoadMethod.INSTANCE.queryPatch();
    }

    private void download(boolean isDownloadApk,String downloadUrl, String fileName, DownloaderListener listener) {
        // A new Downloader is created unless the current one is an alive thread, in which case the
        // request is ignored.
        if (downloader == null || !downloader.isAlive()) {
            downloader = new Downloader((Context) context, new Downloader.OnDownloaderListener() {
                @Override
                public void progress(float progress) {
                }

                @Override
                public void finish(String downloadPath) {
                    listener.complete();
                }

                @Override
                public void failure() {
                    listener.failure();
                }
            });
            if(isDownloadApk){
                downloader.downloadAPK(downloadUrl, fileName);
                // Only APK downloads record a path; patch downloads leave filePath unchanged.
                filePath = downloader.getApkDownloadPath();
            }else{
                downloader.downloadPatch(downloadUrl, fileName);
            }
            // Any older poll is stopped so that only one interval updates the dialog.
            if (disposable != null) {
                disposable.dispose();
            }
            disposable = Observable.interval(500, TimeUnit.MILLISECONDS)
                    .compose(RxUtil.scheduler())
                    .subscribe(aLong -> {
                        long[] values = downloader.getBytesAndStatus();
                        // Success stops polling without a progress call; the finished state then
                        // comes from complete or from onResume.
                        if (values[2] == DownloadManager.STATUS_SUCCESSFUL) {
                            if (disposable != null) {
                                disposable.dispose();
                            }
                        } else if (values[2] != DownloadManager.STATUS_PAUSED) {
                            listener.progress(values);
                        }
                    });
        }

    }

    /**
     * progress receives the array from Downloader.getBytesAndStatus; complete and failure mirror
     * Downloader's finish and failure callbacks.
     */
    public interface DownloaderListener {

        void progress(long[] values);

        void complete();

        void failure();
    }

    private void cancelTask() {
        // 0 means no task is stored; APK and patch downloads share this key.
        long taskId = SharedPreUtils.getInstance().getLong("taskId", 0);
        if (taskId != 0) {
            DownloadManager downloadManager = (DownloadManager) ((Context) context).getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(taskId); //删除下载任务,会删掉下载的文件
            // Reset so the same task is not removed twice.
            SharedPreUtils.getInstance().putLong("taskId", 0);
        }
    }
}
