// Stand-in for PRDownloader's OnStartOrResumeListener: a small working replacement written for this project.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
