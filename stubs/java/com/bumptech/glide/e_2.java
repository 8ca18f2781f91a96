/*
 * Stand-in for Glide under an obfuscated name (com.bumptech.glide.e_2), which is not served under that
 * name: hands on to the served Glide 3.7.0. Glide clears its disk cache only off the main thread and
 * its memory only on it, so each call moves to the thread it needs when called from the other.
 */
package com.bumptech.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class e_2 {

    private final Glide glide;

    private e_2(Glide glide) {
        this.glide = glide;
    }

    /** Glide of this context's application (Glide.get). */
    public static e_2 a(Context context) {
        return new e_2(Glide.get(context));
    }

    /** Clears the memory cache (Glide.clearMemory), on the main thread. */
    public void e() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            glide.clearMemory();
        } else {
            new Handler(Looper.getMainLooper()).post(glide::clearMemory);
        }
    }

    /** Clears the disk cache (Glide.clearDiskCache), off the main thread. */
    public void f() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread clear = new Thread(glide::clearDiskCache, "glide-clear-disk");
            clear.setDaemon(true);
            clear.start();
        } else {
            glide.clearDiskCache();
        }
    }
}
