// Stand-in for PRDownloader's Error: a small working replacement written for this project.
package com.downloader;

public class Error {
    private final int responseCode;
    private final boolean connectionError;
    private final String serverErrorMessage;

    public Error(int responseCode, boolean connectionError, String serverErrorMessage) {
        this.responseCode = responseCode;
        this.connectionError = connectionError;
        this.serverErrorMessage = serverErrorMessage;
    }

    /** The HTTP status, 0 when no response came. */
    public int getResponseCode() {
        return responseCode;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
