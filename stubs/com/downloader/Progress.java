// Stand-in for PRDownloader's Progress: a small working replacement written for this project.
package com.downloader;

public class Progress {
    public final long currentBytes;
    /** -1 when the server did not say. */
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
