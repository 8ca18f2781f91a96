/*
 * Stand-in for NoHttp's download queue (com.yolanda.nohttp.download.DownloadQueue), which is not
 * served: downloads its requests one at a time, in order, through HttpURLConnection on a worker
 * thread, and tells each request's listener on the main thread. The file is written as
 * "<name>.part" and renamed to its name when complete; a range request goes on from such a part.
 */
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private static final int CONNECT_TIMEOUT = 10_000;
    private static final int READ_TIMEOUT = 30_000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "nohttp-download");
        thread.setDaemon(true);
        return thread;
    });

    public DownloadQueue() {
    }

    /** Downloads request after those added before it; listener hears it under what. */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        worker.execute(() -> download(what, request, listener));
    }

    /** Ends the worker thread; requests not started yet are not downloaded. */
    public void stop() {
        worker.shutdownNow();
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        if (request.isCanceled()) {
            main.post(() -> listener.onCancel(what));
            return;
        }
        try {
            File file = fetch(what, request, listener);
            if (request.isCanceled()) {
                main.post(() -> listener.onCancel(what));
            } else {
                String path = file.getAbsolutePath();
                tell(request, () -> listener.onFinish(what, path));
            }
        } catch (IOException e) {
            if (request.isCanceled()) {
                main.post(() -> listener.onCancel(what));
            } else {
                tell(request, () -> listener.onDownloadError(what, e));
            }
        } finally {
            request.connection(null);
        }
    }

    /** Runs call on the main thread unless the request has been cancelled by then. */
    private void tell(DownloadRequest request, Runnable call) {
        main.post(() -> {
            if (!request.isCanceled()) {
                call.run();
            }
        });
    }

    /** Downloads the file; returns it complete, or the part when cancelled. */
    private File fetch(int what, DownloadRequest request, DownloadListener listener) throws IOException {
        File dir = new File(request.dir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make the folder " + dir);
        }
        File file = new File(dir, request.fileName);
        if (file.exists()) {
            if (!request.deleteOld) {
                return file;
            }
            if (!file.delete()) {
                throw new IOException("cannot delete the old " + file);
            }
        }
        File part = new File(dir, request.fileName + ".part");
        if (!request.range) {
            part.delete();
        }
        long have = part.length();

        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        request.connection(connection);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (have > 0) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int code = connection.getResponseCode();
        boolean resumed = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        if (!resumed) {
            if (code == 416 && have > 0) { // the part is already the whole file
                connection.disconnect();
                return complete(part, file);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            have = 0;
        }
        long length = connection.getContentLengthLong();
        final long all = length < 0 ? -1 : have + length;
        final long rangeSize = have;
        final Headers headers = new Headers(connection.getHeaderFields());
        tell(request, () -> listener.onStart(what, resumed, rangeSize, headers, all));

        long count = have;
        int shown = -1;
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(part, resumed)) {
            byte[] buffer = new byte[8192];
            int read;
            while (!request.isCanceled() && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
                int progress = all > 0 ? (int) (count * 100 / all) : 0;
                if (progress != shown) {
                    shown = progress;
                    final long done = count;
                    tell(request, () -> listener.onProgress(what, progress, done));
                }
            }
        }
        if (request.isCanceled()) {
            return part;
        }
        if (all > 0 && count != all) {
            throw new IOException("the download ended after " + count + " of " + all + " bytes");
        }
        return complete(part, file);
    }

    private static File complete(File part, File file) throws IOException {
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part + " to " + file);
        }
        return file;
    }
}
