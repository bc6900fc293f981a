/*
 * Downloads one file over HTTP on a worker thread and reports progress and the outcome to a
 * Handler bound to the thread that constructs this object. Type 0 downloads are zip archives
 * written to a temp_ file in a shared folder. They resume with a Range header from the byte count
 * kept in a DownloadStateManager entry keyed by voaid, and when done they are unzipped and the
 * archive is deleted. Type 1 downloads go to a plain path that is renamed with an .apk suffix
 * before the callback is told. A persisted "isdowning" count in ConfigManager goes up when a
 * download starts and down on completion or failure, and per-saveName percentages are stored there
 * too. Handler message codes are 0 to set the maximum, 1 to refresh progress, 2 for finished and 3
 * for failed.
 */
package com.zaldenix.classroom.activity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import com.zaldenix.classroom.activity.listener.DownLoadFailCallBack;
import com.zaldenix.classroom.activity.manager.DownloadStateManager;
import com.zaldenix.classroom.activity.setting.Constant;
import com.zaldenix.classroom.activity.widget.cdialog.CustomToast;
import com.zaldenix.classroom.frame.components.ConfigManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 断点下载
 */
public class FileDownProcessBar {

    // 定义文件存储地址标示
    private static final String FILE_DOWNLOAD_APPUPDATE_PATH = "/appUpdate";
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 下载文件
     */
    private String fileUrl;
    /**
     * 保存到本地的值 非下载
     */
    private String saveName;
    /**
     * Key of this download in DownloadStateManager.downloadSet, used to look up, add and remove
     * the resume entry.
     */
    private String voaid;
    /**
     * 下载的长度
     */
    private long FileLength;
    /**
     * Bytes written so far, including bytes from an earlier resumed attempt; the read loop in
     * DownFile runs until this reaches FileLength.
     */
    private long DownedFileLength = 0;
    /**
     * 下载百分比
     */
    private int downPercent;
    /**
     * Held as fields so the finally block in DownFile can close whichever of these were opened.
     */
    private BufferedInputStream bufferedInputStream;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private RandomAccessFile oSavedFile;
    /**
     * Set by DownFile: a folder for zip downloads, but the full target file path without .apk for
     * apk downloads; unzipFile, deleteFile and the finished case all read it, so they only work
     * after DownFile has set it.
     */
    private String savePath;
    /**
     * Local copy of the persisted count of running downloads; most changes reload it from
     * ConfigManager first.
     */
    private int isdowning;
    /**
     * 下载类型 0为需要解压缩的zip文件（默认），1为apk文件
     */
    private int downLoadType = 0;
    /**
     * 下载回调接口
     */
    private DownLoadFailCallBack dlfcb;
    /**
     * 下载项的全部信息
     */
    private DownloadStateManager.DownloadEntity mDownloadEntity;
    /**
     * 应用于进度条的刷新，判断是否下载完毕
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored while the handling thread is marked interrupted.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        // 进度条的设置最大的值都为100
                        if (progressBar != null) {
                            progressBar.setMax(100);
                        }
                        break;
                    // 进度条进行刷新
                    case 1:
                        // The bar is only drawn for apk downloads; zip progress is kept in
                        // ConfigManager under saveName instead.
                        if (downLoadType == 1 && progressBar != null) {
                            progressBar.setProgress(downPercent);
                        }
                        break;
                    case 2:
                        if (downLoadType == 0) {
                            // Marks the zip as 100 percent, lowers the running count and drops the
                            // resume entry before extracting.
                            ConfigManager.Instance().putInt(String.valueOf(saveName), 100);
                            isdowning = ConfigManager.Instance().loadInt("isdowning");
                            isdowning--;
                            ConfigManager.Instance().putInt("isdowning", isdowning);
                            DownloadStateManager.downloadSet.remove(String.valueOf(voaid));
                            // 解压下载完成的zip文件
                            unzipFile();
                            // Deletion must follow unzipFile, because both use the same temp_
                            // archive path.
                            deleteFile();
                            try {
                                // Saves the set after the removal, so the finished entry is not
                                // kept for resuming.
                                ConfigManager.Instance().putString("downloadset", DownloadStateManager.downloadSet);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (downLoadType == 1) {
                            // For apk, savePath is the full file path, so the rename only appends
                            // a suffix; with saveName v2, .../appUpdate/v2 becomes
                            // .../appUpdate/v2.apk.
                            String appPath = savePath;
                            if (reNameFile(appPath, appPath + ".apk")) {
                                if (dlfcb != null) {
                                    dlfcb.downLoadSuccess(appPath + ".apk");
                                }
                            } else if (dlfcb != null) {
                                dlfcb.downLoadFaild("error");
                            }
                        }
                        // 下载成功后取消进度 刷新丢弃message
                        handler.removeMessages(1);
                        break;
                    case 3:
                        // 下载失败，重置进度并从下载列表中移除
                        ConfigManager.Instance().putInt(saveName, 0);
                        new ClearBuffer("audio/unit/" + saveName).Delete();
                        // As on success, a failure lowers the running count; the stored percentage
                        // has already been reset to 0.
                        int isdowning = ConfigManager.Instance().loadInt("isdowning");
                        isdowning--;
                        ConfigManager.Instance().putInt("isdowning", isdowning);
                        CustomToast.showToast(mContext, "下载失败", 1000);
                        DownloadStateManager.downloadSet.remove(voaid + "");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Sets only the context; downLoadApkFile then supplies fileUrl and saveName before it starts a
     * download.
     */
    public FileDownProcessBar(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 构造方法
     *
     * @param mContext    所在Activity.this
     * @param progressBar 进度条
     *
     * @hide
     */
    public FileDownProcessBar(Context mContext, ProgressBar progressBar) {
        this.mContext = mContext;
        this.progressBar = progressBar;
    }

    /**
     * 构造方法
     *
     * @param mContext 所在Activity.this
     * @param fileUrl  下载的文件路径
     * @param saveName 文件保存名称
     *
     * @hide
     */
    public FileDownProcessBar(Context mContext, String fileUrl, String saveName, String voaid) {
        this.mContext = mContext;
        this.fileUrl = fileUrl;
        this.saveName = saveName;
        this.voaid = voaid;
    }

    /**
     * 下载声音文件
     *
     * @hide
     */
    public void downLoadAudioFile() {
        // Type 0 selects the zip path: resume support, DownloadStateManager bookkeeping, and unzip
        // on completion.
        downLoadType = 0;
        isdowning = ConfigManager.Instance().loadInt("isdowning");
        // Without external storage no thread starts and the running count is left unchanged.
        if (SDCard.hasSDCard()) {
            DownedFileLength = 0;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        DownFile();
                        // 结果已交给主线程的handler，本线程的Looper随即结束
                        Looper.myLooper().quit();
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();

            // The persisted count goes up by one for each started download; the finished and
            // failed cases lower it again.
            isdowning = isdowning + 1;
            ConfigManager.Instance().putInt("isdowning", isdowning);

        } else {
            CustomToast.showToast(mContext, "下载失败！请检查SD卡是否存在！", 1000);
        }

    }

    /**
     * 下载Apk文件
     *
     * @param newWorkFileUrl 文件路径 apk文件
     * @param saveName       保存的apk名称
     * @param dlfcb          下载回调
     */
    public void downLoadApkFile(String newWorkFileUrl, String saveName, DownLoadFailCallBack dlfcb) {
        // Type 1 selects the apk path: no resume, progress bar updates, and a rename plus callback
        // on success.
        downLoadType = 1;
        this.dlfcb = dlfcb;
        this.saveName = saveName;
        this.fileUrl = newWorkFileUrl;
        if (SDCard.hasSDCard()) {
            DownedFileLength = 0;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        DownFile();
                        // 结果已交给主线程的handler，本线程的Looper随即结束
                        Looper.myLooper().quit();
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
            // Reloads the count from ConfigManager, since this path does not read it before the
            // thread starts.
            isdowning = ConfigManager.Instance().loadInt("isdowning") + 1;
            ConfigManager.Instance().putInt("isdowning", isdowning);
        } else {
            CustomToast.showToast(mContext, "下载失败！请检查SD卡是否存在！", 1000);
        }
    }

    /**
     * 解压文件
     */
    public void unzipFile() {
        // Extracts the temp_ archive that DownFile writes for zip downloads into a folder named
        // saveName beside it; errors are only logged, so the handler still runs deleteFile
        // afterwards.
        String srcFileName = savePath + "/" + "temp_" + saveName + ".zip";
        String resultFolderName = savePath + "/" + saveName;
        try {
            ZipUtil.upZipFile(new File(srcFileName), resultFolderName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile() {
        // The result of delete is ignored, so a missing archive causes no error.
        String fileName = savePath + "/" + "temp_" + saveName + ".zip";
        File file = new File(fileName);
        file.delete();
    }

    /**
     * 根据连接 保存文件名称 下载文件 下载核心代码
     *
     * @hide
     */
    private void DownFile() {
        // Picks the target: the folder Constant.VIDEO_ADDR for zip, or a file path under
        // ENVIR/voa/appUpdate for apk, whose parent folders are created.
        if (downLoadType == 0) {
            savePath = Constant.VIDEO_ADDR;
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else if (downLoadType == 1) {
            savePath = Constant.ENVIR + "voa" + "/" + FILE_DOWNLOAD_APPUPDATE_PATH + "/" + saveName;
            new File(savePath).getParentFile().mkdirs();
        }

        File fileTemp = new File(savePath + saveName + ".zip");

        // If this file exists, no request is made and the download is treated as finished through
        // message 2.
        if (fileTemp.exists()) {
            isdowning = isdowning - 1;
            ConfigManager.Instance().putInt("isdowning", isdowning);
            handler.sendEmptyMessage(2);
        } else {

            // For zip, reuses the stored entry for voaid so that its downloadedBytes can drive a
            // resume; otherwise it registers a new entry.
            if (downLoadType == 0) {
                if (DownloadStateManager.downloadSet != null) {
                    mDownloadEntity = DownloadStateManager.downloadSet.get(voaid);
                }
                if (mDownloadEntity == null) {
                    mDownloadEntity = new DownloadStateManager.DownloadEntity();
                    mDownloadEntity.voaid = voaid;
                    mDownloadEntity.savePath = savePath;
                    mDownloadEntity.url = fileUrl;
                    DownloadStateManager.downloadSet.put(voaid + "", mDownloadEntity);
                }
            }

            try {
                Log.e("url", fileUrl);
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                if (downLoadType == 0) {
                    // A nonzero stored count asks only for the rest; 40000 stored bytes gives the
                    // header bytes=40000-.
                    if (mDownloadEntity.downloadedBytes != 0) {
                        connection.setRequestProperty("User-Agent", "Net");
                        connection.setRequestProperty("RANGE", "bytes=" + mDownloadEntity.downloadedBytes + "-");
                    }
                    connection.getReadTimeout();
                }
                inputStream = connection.getInputStream();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // 连接失败按下载失败处理
                handler.sendEmptyMessage(3);
                return;
            }
            // Zip bytes go to savePath/temp_saveName.zip and apk bytes go straight to savePath.
            try {
                // 打开一个RandomAccessFile流进行操作
                oSavedFile = new RandomAccessFile(downLoadType == 1 ? savePath : savePath + "/" + "temp_" + saveName + ".zip", "rw");

                bufferedInputStream = new BufferedInputStream(inputStream);
                // 已下载过一部分时从断点处继续
                if (downLoadType == 0 && mDownloadEntity.downloadedBytes != 0L) {
                    // 跳过已经下载的字节
                    oSavedFile.seek(mDownloadEntity.downloadedBytes);
                    DownedFileLength = mDownloadEntity.downloadedBytes;
                    // On resume the total comes from the entry, because a ranged response's length
                    // covers only the remaining bytes.
                    FileLength = mDownloadEntity.totalBytes;
                } else {
                    // On a fresh start the total is the response Content-Length; if that is -1 or
                    // 0 the loop does not run and the download is reported finished at once.
                    FileLength = connection.getContentLength();

                }

                // Reads in 8 KB chunks.
                byte[] buffer = new byte[8192];
                int length;

                handler.sendMessage(handler.obtainMessage(0));

                // Each pass writes one chunk and updates the entry, so a later resume starts at
                // the new offset.
                while ((DownedFileLength < FileLength)) {
                    // 判断app是否是关闭状态，如果是关闭则停止下载
                    if (downLoadType == 0 && DownloadStateManager.currentState.equals("appisclosing")) {
                        // Returns without sending any message, so the entry keeps its byte count
                        // for a later resume; the finally block still closes the streams.
                        return;
                    }
                    length = bufferedInputStream.read(buffer);
                    // 数据未收全连接就结束，按下载失败处理
                    if (length == -1) {
                        throw new IOException("stream ended at " + DownedFileLength + " of " + FileLength);
                    }
                    DownedFileLength += length;
                    oSavedFile.write(buffer, 0, length);
                    if (downLoadType == 0) {
                        mDownloadEntity.downloadedBytes = DownedFileLength;
                        mDownloadEntity.totalBytes = FileLength;
                        mDownloadEntity.downloadPercentage = downPercent;
                    }
                    handler.sendMessage(handler.obtainMessage(1));
                    // Uses long arithmetic: 3000000 of 12000000 bytes gives 300000000 / 12000000 =
                    // 25.
                    downPercent = (int) ((DownedFileLength * 100) / FileLength);
                    if (downLoadType == 0) {
                        ConfigManager.Instance().putInt(saveName, downPercent);
                    }
                }
                // Both types record 100 under saveName once every byte has been read.
                ConfigManager.Instance().putInt(saveName, 100);
                handler.sendEmptyMessage(2);
            } catch (FileNotFoundException e) {
                handler.sendEmptyMessage(3);
                e.printStackTrace();
            } catch (IOException e) {
                handler.sendEmptyMessage(3);
                e.printStackTrace();
            } finally {
                try {
                    if (oSavedFile != null) {
                        oSavedFile.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 重新命名下载到本地的文件名称apk文件
     *
     * @param oldFilePath 老的文件路径全部名称
     * @param newFilePath 新的文件路径全部名称
     * @return 是否重命名成功
     */
    public boolean reNameFile(String oldFilePath, String newFilePath) {
        // Lowers the running count before renaming, whatever the result, then returns
        // File.renameTo's result, which is false when the rename does not happen.
        File source = new File(oldFilePath);
        File dest = new File(newFilePath);

        isdowning = ConfigManager.Instance().loadInt("isdowning");
        isdowning--;
        ConfigManager.Instance().putInt("isdowning", isdowning);
        return source.renameTo(dest);
    }
}
