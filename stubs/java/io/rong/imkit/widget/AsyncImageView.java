/*
 * Stand-in for RongCloud's IM kit image view (io.rong.imkit.widget.AsyncImageView), part of an IM SDK
 * that cannot be had here: an ImageView (the app's layouts declare it) that can also show a picture
 * from a URI, read on a background thread; an http(s) one is fetched into the cache directory first.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.rong.imlib.RelayClient;

public class AsyncImageView extends ImageView {

    private static final ExecutorService loader = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "rong-image");
            thread.setDaemon(true);
            return thread;
        }
    });

    private Uri resource;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the picture at this URI once it is read (null: none). */
    public void setResource(final Uri uri) {
        if (uri != null && uri.equals(resource) && getDrawable() != null) {
            return; // shown already
        }
        resource = uri;
        setImageDrawable(null);
        if (uri == null) {
            return;
        }
        final Context context = getContext();
        final Handler main = new Handler(Looper.getMainLooper());
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = decode(context, local(context, uri), 1024);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(resource)) { // not reused for another picture meanwhile
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.w("AsyncImageView", "cannot show " + uri + ": " + e);
                }
            }
        });
    }

    /** A local URI for the picture: itself, or the file an http(s) one was fetched into. Blocks. */
    public static Uri local(Context context, Uri uri) throws IOException {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return Uri.fromFile(RelayClient.download(uri, new File(context.getCacheDir(), "rong")));
        }
        return uri;
    }

    /** Reads a local picture, scaled down by powers of two until neither side exceeds maxSide. Blocks. */
    public static Bitmap decode(Context context, Uri local, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, local)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(context, local)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + local);
        }
        return bitmap;
    }

    private static InputStream open(Context context, Uri local) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(local);
        if (in == null) {
            throw new IOException("cannot read " + local);
        }
        return in;
    }
}
