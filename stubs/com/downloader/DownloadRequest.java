// Stand-in for PRDownloader's DownloadRequest: a small working replacement written for this project.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads url into dirPath/fileName on a background thread through a ".temp" file renamed at the end;
 * listeners are called on the main looper. A cancelled request calls only its cancel listener.
 */
public class DownloadRequest {
    private static final AtomicInteger ids = new AtomicInteger();
    private final String url, dirPath, fileName;
    final Object tag;
    private final int id = ids.incrementAndGet();
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResume;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName, Object tag) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.tag = tag;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) {
        onStartOrResume = l;
        return this;
    }

    /** Kept for the callers; this stand-in never pauses. */
    public DownloadRequest setOnPauseListener(OnPauseListener l) {
        onPause = l;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener l) {
        onCancel = l;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener l) {
        onProgress = l;
        return this;
    }

    public int start(OnDownloadListener listener) {
        PRDownloader.running.put(id, this);
        PRDownloader.executor.execute(() -> run(listener));
        return id;
    }

    void cancel() {
        if (cancelled) return;
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        main.post(() -> {
            if (onCancel != null) onCancel.onCancel();
        });
    }

    private void post(Runnable r) {
        main.post(() -> {
            if (!cancelled) r.run();
        });
    }

    private void run(OnDownloadListener listener) {
        File dir = new File(dirPath);
        File temp = new File(dir, fileName + ".temp");
        Error error = null;
        try {
            if (onStartOrResume != null) post(onStartOrResume::onStartOrResume);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                error = new Error(code, false, "HTTP " + code + " " + connection.getResponseMessage());
            } else {
                long total = connection.getContentLengthLong(), done = 0, lastPost = 0;
                dir.mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (onProgress != null && SystemClock.uptimeMillis() - lastPost >= 100) {
                            lastPost = SystemClock.uptimeMillis();
                            Progress progress = new Progress(done, total);
                            post(() -> onProgress.onProgress(progress));
                        }
                    }
                }
                File file = new File(dir, fileName);
                if (!cancelled && !(temp.renameTo(file) || (file.delete() && temp.renameTo(file)))) {
                    throw new IOException("Cannot rename " + temp + " to " + file);
                }
            }
        } catch (IOException | RuntimeException e) {
            error = new Error(0, true, String.valueOf(e));
        } finally {
            HttpURLConnection c = connection;
            if (c != null) c.disconnect();
            // This stub always deletes the partial file and never calls the pause listener, unlike
            // PRDownloader, whose pause and resume continue an unfinished download.
            temp.delete();
            PRDownloader.running.remove(id);
        }
        Error result = error;
        if (result != null) post(() -> listener.onError(result));
        else post(listener::onDownloadComplete);
    }
}
