// Stand-in for PRDownloader's entry point: a small working replacement written for this project.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PRDownloader {
    static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });
    /** Started and not yet finished requests, by id. */
    static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    /**
     * Does nothing, unlike PRDownloader, which sets up its configuration here.
     */
    public static void initialize(Context context) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Stops every running download whose tag equals the given one. */
    public static void cancel(Object tag) {
        for (DownloadRequest request : running.values()) {
            if (tag != null && tag.equals(request.tag)) request.cancel();
        }
    }

    /** Stops every running download. */
    public static void shutDown() {
        for (DownloadRequest request : running.values()) request.cancel();
    }
}
