// Stand-in for PRDownloader's OnProgressListener: a small working replacement written for this project.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
