/*
 * Downloads a file from a URL into a temporary file on a background thread while a dialog the user
 * cannot cancel shows progress, then moves the file into the target directory and reports to a
 * DownloadListener. show opens the dialog and starts a thread running downfile, which gets each
 * response from getResponse and reconnects with an HTTP Range header from downBytes after a short
 * read. The worker thread and the Handler share downBytes, totalSize and status; the worker posts
 * codes through sendMsg, and handleMessage updates the ProgressBar, dismisses the dialog and calls
 * the listener. The Handler binds to the Looper of the thread that constructs this object, so
 * construction must happen on such a thread.
 */
package com.evvovik.http.downlaod.apk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvovik.R;
import com.evvovik.config.Config;
import com.evvovik.utils.CommonUtils;
import com.evvovik.utils.FileUtils;
import com.evvovik.utils.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApkDownload {

    private static final String TAG = "ApkDownload";
    private ProgressBar mProgress;
    public LogUtil logUtil = LogUtil.HLog();
    private Context mContext;
    private String mUrl;
    private LayoutInflater mInflater;
    private String downloadPath;
    /**
     * Built in init from FileUtils.DOWNLOAD_TEMP_PATH plus the name taken from the URL; a
     * completed file is moved to downloadPath plus the same name.
     */
    private String tempPath;

    /**
     * Read chunk of 12288 bytes per is.read call.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 12;
    /**
     * Bytes already written to the temp file; it sets the Range start for the next request and the
     * progress bar value.
     */
    private long downBytes;
    /**
     * downfile keeps reading only while this is 0, its default, and sets it to 2 once the file is
     * complete.
     */
    public int status;
    private long totalSize;
    private AlertDialog mDialog;
    private AlertDialog.Builder mBuilder;
    private DownloadListener mUpgradeCallback;

    public ApkDownload(String url, String downloadPath, Context context, DownloadListener downloadListener) {
        this.mUrl = url;
        this.downloadPath = downloadPath;
        this.mContext = context;
        this.mUpgradeCallback = downloadListener;
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(mContext);
        mBuilder = new AlertDialog.Builder(mContext).setCancelable(false);
        mBuilder.setCancelable(false);
        // The back key is consumed both here and by keyListener on the created dialog, so together
        // with setCancelable(false) the dialog closes only through the Handler.
        mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        View v = mInflater.inflate(R.layout.download_dialog, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mBuilder.setView(v);
        mDialog = mBuilder.create();
        mDialog.setOnKeyListener(keyListener);
        // A leftover temp file from an earlier run is deleted, so the first request starts at byte
        // 0 and the file is not opened in append mode.
        tempPath = FileUtils.DOWNLOAD_TEMP_PATH + FileUtils.getName(mUrl);
        File file = new File(tempPath);
        if (file.exists()) {
            FileUtils.deleteFile(tempPath);
        }
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    };

    /**
     * The dialog is shown before the worker thread starts, so early progress messages always find
     * it open.
     */
    public void show() {
        mDialog.show();
        down();
    }

    /**
     * 下载apk
     */
    private void down() {
        new Thread() {
            public void run() {
                downfile();
            }
        }.start();
    }

    private HttpResponse getResponse() {
        HttpResponse response = null;
        OutputStream dos = null;
        boolean isOpened = false;
        try {
            HttpGet httpGet = new HttpGet(mUrl);
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();

            // On a WAP connection the system default proxy host and port are used; otherwise any
            // proxy left on the params is removed.
            if (CommonUtils.isWap(mContext)) {
                String proxyHost = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                HttpHost proxy = new HttpHost(proxyHost, port);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            } else {
                params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }

            HttpConnectionParams.setConnectionTimeout(params, Config.HTTP_CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, Config.HTTP_READ_TIMEOUT);

            // With 4096 bytes already saved this sends "bytes=4096-", asking only for the
            // remainder.
            String strReqRange = "bytes=" + String.valueOf(downBytes) + "-";
            httpGet.addHeader("Range", strReqRange);

            // Any exception from building or executing the request is logged and turned into a
            // null return, which downfile counts as a failed attempt.
            response = httpClient.execute(httpGet);
        } catch (Exception e) {
            logUtil.i(e.toString());
            response = null;
        } finally {
            try {
                if (isOpened) {
                    dos.close();
                    isOpened = false;
                }
            } catch (IOException e) {
            }
        }
        return response;
    }

    private void downfile() {
        logUtil.i("downfile");
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream buffOs = null;
        HttpResponse response = null;
        int i;
        // The counter allows two consecutive attempts that end without a 200 or 206 answer; a
        // successful answer resets it.
        outer:
        for (i = 1; i < 3; i++) {
            logUtil.i("执行第" + i + "连接");
            response = getResponse();
            if (response == null) {
                continue;
            }
            try {
                int returnCode = response.getStatusLine().getStatusCode();
                if (returnCode == 200 || returnCode == 206) {
                    // Resetting to 0 means the loop's increment makes the next pass attempt 1
                    // again, so a connection that delivered data restarts the retry budget.
                    i = 0;

                    // A 200 answer ignored the Range header and carries the whole file again.
                    if (returnCode == 200) {
                        downBytes = 0;
                    }
                    // A ranged answer's length covers only the bytes still missing.
                    totalSize = response.getEntity().getContentLength() + downBytes;
                    sendMsg(0, -2);
                    byte[] buffer = new byte[MAX_BUFFER_SIZE];
                    int count = 0;

                    is = response.getEntity().getContent();
                    // The stream appends when bytes are already saved: after 4096 bytes and a 206
                    // answer of length 6000, totalSize is 10096 and new data joins the existing
                    // file.
                    fos = new FileOutputStream(tempPath, downBytes > 0);
                    buffOs = new BufferedOutputStream(fos, 1024 * 1024);

                    while (status == 0 && status != 1 && status != 3 && status != 4 && status != -1) {
                        count = is.read(buffer);
                        if (count == -1) {
                            break;
                        }
                        fos.write(buffer, 0, count);
                        downBytes += count;
                        sendMsg(1, 0);
                    }
                    buffOs.flush();
                    if (status == 0 && downBytes >= totalSize) {
                        status = 2;
                        logUtil.i(" downBytes >= totalSize 设置状态为COMPLETE");
                        // the finally block moves the finished file and leaves the loop
                        continue;
                    }

                    // The stream ended before totalSize, so the loop reconnects and requests the
                    // rest from downBytes.
                    if (status == 0 && downBytes < totalSize) {
                        logUtil.i(" downBytes < totalSize         cotinue");
                        continue;
                    }
                } else {
                    logUtil.i(returnCode + "");
                }
            } catch (IOException e) {
                e.printStackTrace();
                logUtil.i(e.toString());
            } finally {
                // This cleanup runs on every path, including continue, so each reconnect opens
                // fresh streams.
                if (buffOs != null) {
                    try {
                        buffOs.close();
                        buffOs = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                        fos = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                        is = null;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Once complete, the temp file is moved, the Handler receives what 2 with obj 2, a
                // toast is posted to the Handler's thread, and the labelled break leaves the retry
                // loop.
                if (status == 2) {
                    try {
                        FileUtils.moveFile(tempPath, downloadPath + FileUtils.getName(mUrl));
                        sendMsg(2, 2);
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, "已下载完毕", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break outer;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Reached only when two attempts in a row failed to get a 200 or 206, since a break on
        // completion leaves i below 3; what -1 makes the Handler dismiss the dialog and report the
        // failure.
        if (i >= 3) {
            // 提示网络连接失败
            sendMsg(-1, 4);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Case 0 deliberately falls through to case 1, so the first message sets both
                    // the maximum and the current progress; both long values are cast to int for
                    // the ProgressBar.
                    mProgress.setMax((int) totalSize);
                case 1:
                    mProgress.setProgress((int) downBytes);
                    break;
                case -1:
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (mUpgradeCallback != null) {
                        mUpgradeCallback.downloadFaild();
                        // The temp file is deleted only inside the listener check, so without a
                        // listener it stays on disk.
                        File file = new File(tempPath);
                        if (file.exists()) {
                            FileUtils.deleteFile(tempPath);
                        }
                    }
                    break;
                case 2:
                    Log.i(TAG, "下载完成");
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (mUpgradeCallback != null) {
                        Log.i(TAG, "开始回调");
                        // obj holds the Integer boxed by sendMsg; only the value 2 leads to
                        // downloadComplete.
                        int status = (Integer) msg.obj;
                        switch (status) {
                            case 2:
                                mUpgradeCallback.downloadComplete();
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * flag becomes the what code that handleMessage switches on, and erorMsg is boxed into obj,
     * which case 2 unboxes as its status.
     */
    private void sendMsg(int flag, int erorMsg) {
        Message message = new Message();
        message.what = flag;
        message.obj = erorMsg;
        handler.sendMessage(message);
    }
}
