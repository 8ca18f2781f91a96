/*
 * Stand-in for NoHttp's download listener (com.yolanda.nohttp.download.DownloadListener), which is
 * not served: the calls that the app's listener takes, each on the main thread. what: the number the
 * request was added to its queue with.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

public interface DownloadListener {

    /** The download failed; nothing more is heard of it. */
    void onDownloadError(int what, Exception exception);

    /**
     * The server answered. isResume: the download goes on from rangeSize bytes that an earlier one
     * left; allCount: the file's whole length in bytes, or -1 when the server does not say.
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress: percent of allCount done (0 while the length is unknown); fileCount: bytes in the file so far. */
    void onProgress(int what, int progress, long fileCount);

    /** The file is complete at filePath. */
    void onFinish(int what, String filePath);

    /** The request was cancelled; nothing more is heard of it. */
    void onCancel(int what);
}
