package com.galvivel.galvivel.user_interface.widgets.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture under a fixed crop frame in the middle of the view. The user drags the picture
 * with one finger and zooms it with two; the picture always covers the whole frame.
 * getCropImage() returns what lies inside the frame.
 */
public class CropImageView extends View {

    private static final int MASK_COLOR = 0x99000000;//裁剪框外的遮罩
    private static final int FRAME_COLOR = 0xFFFFFFFF;//裁剪框颜色
    private static final float MAX_ZOOM = 4f;//最多放大到铺满裁剪框时的4倍

    private Drawable drawable;
    private int imageWidth;
    private int imageHeight;
    private int cropWidth;
    private int cropHeight;

    /**
     * The crop frame in view coordinates.
     */
    private final RectF frameRect = new RectF();
    /**
     * Picture to view: view = picture * scale + (transX, transY).
     */
    private float scale = 1f;
    private float transX;
    private float transY;
    private float minScale = 1f;
    private boolean needsPlacement;

    private final Matrix matrix = new Matrix();
    private Paint maskPaint;
    private Paint framePaint;
    private float density;

    //手势
    private ScaleGestureDetector scaleDetector;
    private float lastFocusX;
    private float lastFocusY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        maskPaint = new Paint();
        maskPaint.setColor(MASK_COLOR);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(FRAME_COLOR);
        framePaint.setStrokeWidth(Math.max(1f, density));
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * @param drawable the picture to crop
     * @param width    the crop frame's width: in dp on the screen, and in pixels in the picture
     *                 that getCropImage returns
     * @param height   the crop frame's height, likewise
     */
    public void setDrawable(Drawable drawable, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("crop size must be positive: " + width + "x" + height);
        }
        this.drawable = drawable;
        this.cropWidth = width;
        this.cropHeight = height;
        imageWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        imageHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        drawable.setBounds(0, 0, imageWidth, imageHeight);
        needsPlacement = true;
        if (getWidth() > 0 && getHeight() > 0) {
            place(getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * @return the part of the picture inside the crop frame, as a bitmap of the width and height
     * given to setDrawable, or null before setDrawable
     */
    public Bitmap getCropImage() {
        if (drawable == null) {
            return null;
        }
        if (needsPlacement) {
            // Not laid out yet: crop as if the view were just the frame.
            int w = getWidth() > 0 ? getWidth() : Math.round(cropWidth * density);
            int h = getHeight() > 0 ? getHeight() : Math.round(cropHeight * density);
            place(w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //裁剪框映射到输出图片
        canvas.scale(cropWidth / frameRect.width(), cropHeight / frameRect.height());
        canvas.translate(-frameRect.left, -frameRect.top);
        updateMatrix();
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawable != null && w > 0 && h > 0) {
            place(w, h);
        }
    }

    /**
     * Centres the frame in a view of the given size and fits the picture to the view, at least
     * covering the frame.
     */
    private void place(int viewWidth, int viewHeight) {
        float frameW = cropWidth * density;
        float frameH = cropHeight * density;
        //裁剪框不超出控件，保持宽高比
        float fit = Math.min(1f, Math.min(viewWidth / frameW, viewHeight / frameH));
        frameW *= fit;
        frameH *= fit;
        float left = (viewWidth - frameW) / 2f;
        float top = (viewHeight - frameH) / 2f;
        frameRect.set(left, top, left + frameW, top + frameH);

        minScale = Math.max(frameW / imageWidth, frameH / imageHeight);
        scale = Math.max(minScale, Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight));
        transX = (viewWidth - imageWidth * scale) / 2f;
        transY = (viewHeight - imageHeight * scale) / 2f;
        clampTranslation();
        needsPlacement = false;
    }

    private void zoom(float factor, float focusX, float focusY) {
        float newScale = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
        factor = newScale / scale;
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = newScale;
        clampTranslation();
        invalidate();
    }

    /**
     * Keeps the picture over the whole frame.
     */
    private void clampTranslation() {
        float w = imageWidth * scale;
        float h = imageHeight * scale;
        transX = Math.max(frameRect.right - w, Math.min(frameRect.left, transX));
        transY = Math.max(frameRect.bottom - h, Math.min(frameRect.top, transY));
    }

    private void updateMatrix() {
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(transX, transY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawable == null || needsPlacement) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The focus is the middle of the fingers still down, so dragging with two fingers pans
        // as well and lifting one does not make the picture jump.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                transX += focusX - lastFocusX;
                transY += focusY - lastFocusY;
                clampTranslation();
                lastFocusX = focusX;
                lastFocusY = focusY;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null || needsPlacement) {
            return;
        }
        canvas.save();
        updateMatrix();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();

        //裁剪框以外加遮罩
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect, framePaint);
    }
}
