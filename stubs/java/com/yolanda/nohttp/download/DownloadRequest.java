/*
 * Stand-in for NoHttp's download request (com.yolanda.nohttp.download.DownloadRequest), which is not
 * served: what to download and where (made by NoHttp.createDownloadRequest), and its cancel.
 */
package com.yolanda.nohttp.download;

import java.net.HttpURLConnection;

public class DownloadRequest {

    final String url;
    final String dir;
    final String fileName;
    final boolean range;
    final boolean deleteOld;
    private volatile boolean canceled;
    /** The connection while the download runs, so that cancel can break it off. */
    private volatile HttpURLConnection connection;

    public DownloadRequest(String url, String dir, String fileName, boolean range, boolean deleteOld) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.range = range;
        this.deleteOld = deleteOld;
    }

    /** Stops the download (the part already there is kept for a later range download); the listener hears onCancel. */
    public void cancel() {
        canceled = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    boolean isCanceled() {
        return canceled;
    }

    void connection(HttpURLConnection connection) {
        this.connection = connection;
        if (canceled && connection != null) {
            connection.disconnect();
        }
    }
}
