// Stand-in for PRDownloader's OnCancelListener: a small working replacement written for this project.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
