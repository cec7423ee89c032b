// Stand-in for PRDownloader's OnDownloadListener: a small working replacement written for this project.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
