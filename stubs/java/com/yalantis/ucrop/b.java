/*
 * Stand-in for the uCrop library (obfuscated as com.yalantis.ucrop.b), which is not served: the
 * members that SelectPictureActivity calls, written from it. b.a(source, output) with the options
 * of b.a starts CropActivity for request code 69; the crop screen writes the centre square of the
 * picture to the output Uri and answers RESULT_OK with that Uri (read back with b.a(Intent)), or
 * result 96 with the error (read back with b.b(Intent)).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class b {

    /** The request code under which the crop screen is started. */
    static final int REQUEST_CROP = 69;
    /** The result code of a crop that failed; the error is in the result. */
    static final int RESULT_ERROR = 96;

    static final String EXTRA_SOURCE = "com.yalantis.ucrop.Source";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.Output";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_FORMAT = "com.yalantis.ucrop.Format";
    static final String EXTRA_QUALITY = "com.yalantis.ucrop.Quality";
    static final String EXTRA_TOOLBAR_COLOR = "com.yalantis.ucrop.ToolbarColor";
    static final String EXTRA_STATUS_BAR_COLOR = "com.yalantis.ucrop.StatusBarColor";
    static final String EXTRA_WIDGET_COLOR = "com.yalantis.ucrop.WidgetColor";
    static final String EXTRA_TITLE_COLOR = "com.yalantis.ucrop.TitleColor";

    private final Bundle extras = new Bundle();

    private b(Uri source, Uri output) {
        extras.putParcelable(EXTRA_SOURCE, source);
        extras.putParcelable(EXTRA_OUTPUT, output);
    }

    /** A crop of the picture at source, written to output. */
    public static b a(Uri source, Uri output) {
        return new b(source, output);
    }

    /** Takes these options (format, quality, colours). */
    public b a(a options) {
        extras.putAll(options.extras);
        return this;
    }

    /** Opens the crop screen; its answer comes to activity's onActivityResult under request code 69. */
    public void a(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CropActivity.class).putExtras(extras), REQUEST_CROP);
    }

    /** The cropped picture's Uri in the crop screen's answer, or null. */
    public static Uri a(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    /** Why the crop failed (an answer with result code 96), or null. */
    public static Throwable b(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /** The crop's options. */
    public static class a {

        final Bundle extras = new Bundle();

        /** The format that the cropped picture is written in (JPEG when not set). */
        public void a(Bitmap.CompressFormat format) {
            extras.putString(EXTRA_FORMAT, format.name());
        }

        /** The compression quality, 0 to 100 (90 when not set). */
        public void a(int quality) {
            extras.putInt(EXTRA_QUALITY, quality);
        }

        /** The colour of the crop screen's title bar. */
        public void b(int color) {
            extras.putInt(EXTRA_TOOLBAR_COLOR, color);
        }

        /** The colour of the status bar over the crop screen. */
        public void c(int color) {
            extras.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /** The colour of the crop screen's confirm button. */
        public void d(int color) {
            extras.putInt(EXTRA_WIDGET_COLOR, color);
        }

        /** The colour of the crop screen's title and cancel button. */
        public void e(int color) {
            extras.putInt(EXTRA_TITLE_COLOR, color);
        }
    }
}
