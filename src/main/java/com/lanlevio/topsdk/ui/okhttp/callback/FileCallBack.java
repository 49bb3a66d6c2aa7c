/*
 * Streams a download to a file on OkHttp's worker thread while posting progress to the main
 * thread. parse creates the directory if needed, copies the body in 8 KB chunks, and posts
 * inProgress only when the whole percent changes. Those posts and OkHttpUtils' onResponse go to
 * the same main looper in posting order. So every progress call runs before onResponse receives
 * the File.
 */
package com.lanlevio.topsdk.ui.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 把响应体写到 destFileDir/destFileName，边写边在主线程回调 inProgress（进度 0..1，每变化1%一次）
 */
public abstract class FileCallBack extends Callback<File> {
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private String destFileDir;
    private String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** 下载进度，total 未知时为 -1 */
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parse(ResponseBody body) throws IOException {
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = body.byteStream();
        // FileOutputStream truncates any existing file with the same name.
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            int lastPercent = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                // Example: with a total of 1,000,000 bytes, the first 8192-byte read gives 0.0082,
                // percent 0. That differs from the starting -1, so it is posted, and the next post
                // comes at 16384 bytes (percent 1). With an unknown total of -1, progress stays 0,
                // so inProgress fires once.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                int percent = (int) (progress * 100);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress, total, 0);
                        }
                    });
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
