// Stand-in for PRDownloader's DownloadRequestBuilder: a small working replacement written for this project.
package com.downloader;

public class DownloadRequestBuilder {
    private final String url, dirPath, fileName;
    private Object tag;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Only a tag can be set, unlike PRDownloader's builder, which also takes headers and a
     * priority.
     */
    public DownloadRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, tag);
    }
}
