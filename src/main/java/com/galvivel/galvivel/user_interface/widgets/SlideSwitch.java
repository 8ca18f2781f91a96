/*
 * Keeps two pieces of state apart: isOpen is the switch's logical value, and thumbPosition is
 * where the thumb is drawn. Taps reach performClick through View's own click handling, and drags
 * are tracked in onTouchEvent. Both end in changeState, which sets isOpen, reports a change and
 * starts a ValueAnimator that moves thumbPosition to the matching end. onDraw reads only
 * thumbPosition, blending the track colour and placing the thumb along the travel getThumbTravel
 * derives from the current size.
 */
package com.galvivel.galvivel.user_interface.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a rounded track with a round thumb, green with the thumb at the right when
 * on, grey with the thumb at the left when off. A tap toggles it, and so does sliding the thumb
 * across; either way SlideListener hears open() (now on) or close() (now off). setState only
 * moves the switch and does not call the listener.
 */
public class SlideSwitch extends View {

    private static final int TRACK_ON = 0xFF4CD964;//打开时的底色
    private static final int TRACK_OFF = 0xFFD5D5D5;//关闭时的底色
    private static final int THUMB_ON = 0xFFFFFFFF;
    private static final int THUMB_OFF = 0xFFF8F8F8;
    private static final int THUMB_BORDER = 0x33000000;
    /**
     * Milliseconds for a full slide from one end to the other; animateThumb scales it by the
     * distance left to go.
     */
    private static final int DURATION = 200;

    /**
     * Both callbacks run right after the slide is started, before the thumb has finished moving.
     */
    public interface SlideListener {
        void open();

        void close();
    }

    private SlideListener slideListener;
    /**
     * The logical state. While a drag or slide is in progress it can differ from what
     * thumbPosition shows, and the listener is judged against it.
     */
    private boolean isOpen;
    /**
     * Where the thumb is drawn: 0 at the left (off), 1 at the right (on).
     */
    private float thumbPosition;
    /**
     * At most one slide runs at a time: every new slide and setState cancel the old one first, so
     * two animators never write thumbPosition in turn.
     */
    private ValueAnimator animator;

    private Paint trackPaint;
    private Paint thumbPaint;
    private Paint borderPaint;
    private final RectF trackRect = new RectF();
    private float density;

    //拖动
    private int touchSlop;
    /**
     * Taken at ACTION_DOWN. A drag places the thumb relative to these, so the thumb follows the
     * finger from wherever it was, even mid-slide.
     */
    private float downX;
    private float downPosition;
    private boolean dragging;

    public SlideSwitch(Context context) {
        super(context);
        init();
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(THUMB_BORDER);
        borderPaint.setStrokeWidth(Math.max(1f, density / 2f));
        setClickable(true);
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    /**
     * Sets the switch on (true) or off (false) without telling the listener.
     */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        stopAnimation();
        thumbPosition = isOpen ? 1f : 0f;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The toggle happens before super, so an OnClickListener on this view already sees the new
        // state.
        changeState(!isOpen);
        return super.performClick();
    }

    /**
     * Moves to the new state with a short slide, then calls open() or close() if it changed.
     */
    private void changeState(boolean open) {
        // Worked out before isOpen changes. A drag released on the side it started from calls
        // changeState with the current state, which only slides back with no callback.
        boolean changed = open != isOpen;
        isOpen = open;
        animateThumb(open ? 1f : 0f);
        if (changed && slideListener != null) {
            if (open) {
                slideListener.open();
            } else {
                slideListener.close();
            }
        }
    }

    private void animateThumb(float target) {
        stopAnimation();
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        // Shorter distances take less time: from 0.3 to 1 the slide lasts 0.7 × 200 = 140 ms, and
        // a zero distance gives zero duration.
        animator.setDuration((long) (DURATION * Math.abs(target - thumbPosition)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Read on every event from the current size. It is 0 when the track is no wider than it is
        // tall, which keeps dragging off, so the division below never sees zero.
        float travel = getThumbTravel();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = thumbPosition;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && travel > 0) {
                    dragging = true;
                    stopAnimation();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    //拖动不算点击：让 View 放弃按下状态
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // One full travel of finger movement takes the thumb from 0 to 1: with travel
                    // 60 px, a start at 0 and dx 45, the thumb sits at 0.75, and dx 90 clamps to
                    // 1.
                    thumbPosition = Math.max(0f, Math.min(1f, downPosition + dx / travel));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    //拖过一半就切换
                    dragging = false;
                    // Exactly 0.5 counts as off.
                    changeState(thumbPosition > 0.5f);
                    // The ACTION_UP never reaches View, so a drag never also counts as a click.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancelled drag slides back to the logical state and reports nothing.
                    animateThumb(isOpen ? 1f : 0f);
                }
                break;
            default:
                break;
        }
        // A plain tap reaches performClick through View's own handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (50 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float getThumbTravel() {
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float trackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The thumb's centre runs from half a track height inside the left end to the same
        // distance inside the right end, so a 100 × 60 px track gives 40 px of travel.
        return Math.max(0f, trackWidth - trackHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right - left <= 0 || height <= 0) {
            return;
        }
        //底色在关和开之间渐变
        trackPaint.setColor(blend(TRACK_OFF, TRACK_ON, thumbPosition));
        trackRect.set(left, top, right, bottom);
        canvas.drawRoundRect(trackRect, height / 2f, height / 2f, trackPaint);

        // The thumb's radius is 2 dp (at least 1 px) less than half the track height, which leaves
        // a ring of track colour around it.
        float inset = Math.max(1f, 2 * density);
        float radius = height / 2f - inset;
        float cx = left + height / 2f + getThumbTravel() * thumbPosition;
        float cy = top + height / 2f;
        thumbPaint.setColor(thumbPosition > 0.5f ? THUMB_ON : THUMB_OFF);
        canvas.drawCircle(cx, cy, radius, thumbPaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);
    }

    private static int blend(int from, int to, float fraction) {
        int a = blendChannel(from >>> 24, to >>> 24, fraction);
        int r = blendChannel((from >> 16) & 0xFF, (to >> 16) & 0xFF, fraction);
        int g = blendChannel((from >> 8) & 0xFF, (to >> 8) & 0xFF, fraction);
        int b = blendChannel(from & 0xFF, to & 0xFF, fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int blendChannel(int from, int to, float fraction) {
        // Adding 0.5 before the cast rounds to the nearest whole value: from 200 to 100 at 0.255
        // gives 174.5, and 174.5 + 0.5 truncates to 175.
        return (int) (from + (to - from) * fraction + 0.5f);
    }
}
