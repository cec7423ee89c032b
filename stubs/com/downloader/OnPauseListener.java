// Stand-in for PRDownloader's OnPauseListener: a small working replacement written for this project.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
