/*
 * Stand-in for the NoHttp library (com.yolanda.nohttp), which is not served: the members that the
 * app calls, written from its callers. Downloads go through HttpURLConnection (see DownloadQueue).
 */
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

public class NoHttp {

    private static Context context;

    public static void initialize(Context context) {
        NoHttp.context = context.getApplicationContext();
    }

    /** A queue that downloads its requests one at a time on a worker thread. */
    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }

    /**
     * A download of url into the file fileName in the folder dir. range: go on from the part that an
     * earlier download of the same file left; deleteOld: replace a file of that name already there
     * (otherwise such a file is the download, and it finishes at once).
     */
    public static DownloadRequest createDownloadRequest(String url, String dir, String fileName, boolean range,
            boolean deleteOld) {
        return new DownloadRequest(url, dir, fileName, range, deleteOld);
    }
}
