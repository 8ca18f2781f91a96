package com.galvivel.galvivel.user_interface.module.sidebar.slidemenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.galvivel.galvivel.user_interface.widgets.DrawerArrowDrawable;

/**
 * The left menu of the main page. It holds the menu behind and the activity's window content
 * above; showing the menu slides the content right until only behindOffset pixels of it remain
 * on the screen. While the menu shows, a tap on that visible edge of the content (or a drag to
 * the left on it) closes the menu; while it is closed, a drag to the right that starts in the
 * left margin of the screen opens it. The DrawerArrowDrawable given to it follows the menu: 0
 * closed, 1 open.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * The menu lies at the left (the only side there is).
     */
    public static final int LEFT = 0;
    /**
     * attachToActivity: the whole window content (title bar included) slides.
     */
    public static final int SLIDING_WINDOW = 1;
    /**
     * Touch mode: dragging starts only at the margin (the left edge of the screen to open, the
     * visible content edge to close).
     */
    public static final int TOUCHMODE_MARGIN = 2;

    private static final int MARGIN_DP = 48;//左边缘可拖出菜单的宽度
    private static final int DURATION = 250;//完整打开或关闭的时长（毫秒）

    private final FrameLayout behindView;//菜单所在的下层
    private View aboveView;//窗口内容所在的上层
    private DrawerArrowDrawable drawerArrowDrawable;

    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private Drawable shadowDrawable;
    private int shadowWidth;
    private boolean fadeEnabled;
    private float fadeDegree;
    private int behindOffset;

    private boolean menuShowing;
    /**
     * How far the menu is open: 0 closed, 1 open.
     */
    private float openFraction;
    private ValueAnimator animator;
    private final Paint fadePaint = new Paint();

    //拖动
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int marginWidth;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float downFraction;
    private boolean tracking;//这次按下可能变成拖动
    private boolean dragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        ViewConfiguration configuration = ViewConfiguration.get(activity);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        marginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        fadePaint.setColor(0xFF000000);
        behindView = new FrameLayout(activity);
        behindView.setVisibility(INVISIBLE);
        addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setDrawerArrowDrawable(DrawerArrowDrawable drawerArrowDrawable) {
        this.drawerArrowDrawable = drawerArrowDrawable;
        if (drawerArrowDrawable != null) {
            drawerArrowDrawable.setParameter(openFraction);
        }
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("only SlidingMenu.LEFT is supported: " + mode);
        }
    }

    /**
     * Puts the menu into the activity's window: the decor view's first child (the whole window
     * content) becomes the sliding content, and this layout takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (slideStyle != SLIDING_WINDOW) {
            throw new IllegalArgumentException("only SlidingMenu.SLIDING_WINDOW is supported: " + slideStyle);
        }
        if (getParent() != null) {
            throw new IllegalStateException("SlidingMenu is already attached");
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The content is now drawn over the menu, so it needs the window's background of its own.
        if (decorChild.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            int background = a.getResourceId(0, 0);
            a.recycle();
            if (background != 0) {
                decorChild.setBackgroundResource(background);
            }
        }
        decor.removeView(decorChild);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContent(decorChild);
    }

    private void setContent(View content) {
        if (aboveView != null) {
            removeView(aboveView);
        }
        aboveView = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyFraction(openFraction);
    }

    /**
     * Inflates the menu layout into the layer behind the content.
     */
    public void setMenu(int layoutRes) {
        behindView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behindView, true);
    }

    /**
     * @param resId the shadow drawn along the content's left edge while the menu shows
     */
    public void setShadowDrawable(int resId) {
        shadowDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /**
     * @param width the shadow's width in pixels
     */
    public void setShadowWidth(int width) {
        shadowWidth = width;
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = checkTouchMode(touchMode);
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = checkTouchMode(touchMode);
    }

    private static int checkTouchMode(int touchMode) {
        if (touchMode != TOUCHMODE_MARGIN) {
            throw new IllegalArgumentException("only SlidingMenu.TOUCHMODE_MARGIN is supported: " + touchMode);
        }
        return touchMode;
    }

    /**
     * @param fadeEnabled whether the menu is darkened while it is only partly open
     */
    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        invalidate();
    }

    /**
     * @param fadeDegree how dark the menu is at the start of opening, 0 (not at all) to 1 (black)
     */
    public void setFadeDegree(float fadeDegree) {
        if (fadeDegree < 0 || fadeDegree > 1) {
            throw new IllegalArgumentException("fade degree must be between 0 and 1: " + fadeDegree);
        }
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    /**
     * @param offset how many pixels of the content stay on the screen while the menu shows
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /**
     * Closes the menu.
     */
    public void showContent() {
        setMenuShowing(false);
    }

    /**
     * Opens the menu if it is closed, closes it if it is open.
     */
    public void toggle() {
        setMenuShowing(!menuShowing);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * The state changes at once; the content slides to its place over a short animation.
     */
    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        animateTo(showing ? 1f : 0f);
    }

    private void animateTo(float target) {
        stopAnimation();
        if (openFraction == target) {
            applyFraction(target);
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, target);
        animator.setDuration((long) (DURATION * Math.abs(target - openFraction)));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyFraction((Float) animation.getAnimatedValue());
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

    /**
     * The distance the content travels from closed to open.
     */
    private int getSlideRange() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void applyFraction(float fraction) {
        openFraction = fraction;
        if (aboveView != null) {
            aboveView.setTranslationX(fraction * getSlideRange());
        }
        //菜单完全关闭时不绘制
        behindView.setVisibility(fraction > 0 ? VISIBLE : INVISIBLE);
        if (drawerArrowDrawable != null) {
            drawerArrowDrawable.setParameter(fraction);
        }
        invalidate();
    }

    private float getContentLeft() {
        return aboveView == null ? 0 : aboveView.getLeft() + aboveView.getTranslationX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The menu is as wide as the part of the screen the content leaves free.
        int behindWidth = Math.max(0, width - behindOffset);
        behindView.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (aboveView != null) {
            // The window may set margins on its content root (for a system bar it draws itself).
            MarginLayoutParams lp = (MarginLayoutParams) aboveView.getLayoutParams();
            aboveView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        behindView.layout(0, 0, Math.max(0, width - behindOffset), height);
        if (aboveView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) aboveView.getLayoutParams();
            aboveView.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + aboveView.getMeasuredWidth(),
                    lp.topMargin + aboveView.getMeasuredHeight());
        }
        applyFraction(openFraction);
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // Called from API 20 on. The content handles the system bars itself; the menu is kept
        // clear of them by padding.
        behindView.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return aboveView != null ? aboveView.dispatchApplyWindowInsets(insets) : insets;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (aboveView == null || openFraction <= 0) {
            return;
        }
        int contentLeft = (int) getContentLeft();
        if (fadeEnabled && fadeDegree > 0) {
            //菜单打开得越少越暗
            fadePaint.setAlpha((int) (255 * fadeDegree * (1 - openFraction)));
            canvas.drawRect(0, 0, contentLeft, getHeight(), fadePaint);
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds(contentLeft - shadowWidth, 0, contentLeft, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (aboveView == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // While the menu shows, the visible content edge belongs to the menu: a tap there
                // closes it and the content underneath gets nothing.
                return isOnContentEdge(ev.getX());
            case MotionEvent.ACTION_MOVE:
                return checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (aboveView == null || !isEnabled()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no view below took the touch, or when intercepted on the edge.
                startTouch(ev);
                velocityTracker.addMovement(ev);
                return tracking || isOnContentEdge(ev.getX());
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (dragging) {
                    float range = getSlideRange();
                    float fraction = range > 0 ? downFraction + (ev.getX() - downX) / range : downFraction;
                    applyFraction(Math.max(0f, Math.min(1f, fraction)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    boolean open;
                    if (velocity > minFlingVelocity) {
                        open = true;
                    } else if (velocity < -minFlingVelocity) {
                        open = false;
                    } else {
                        open = openFraction > 0.5f;
                    }
                    setMenuShowing(open);
                } else if (isOnContentEdge(ev.getX())) {
                    showContent();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    setMenuShowing(menuShowing);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        if (openFraction > 0) {
            //打开（或正在滑动）时：从内容露出的边缘拖动可关闭
            tracking = touchModeBehind == TOUCHMODE_MARGIN && isOnContentEdge(downX);
        } else {
            //关闭时：从屏幕左边缘拖动可打开
            tracking = touchModeAbove == TOUCHMODE_MARGIN && downX <= marginWidth;
        }
        if (tracking || isOnContentEdge(downX)) {
            // Catch the content where it is if it is still sliding.
            stopAnimation();
        }
        downFraction = openFraction;
    }

    /**
     * A drag starts when the finger has moved past the slop, more across than up or down.
     */
    private boolean checkStartDrag(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        if (!tracking) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            boolean opening = downFraction == 0;
            // Closed: only a drag to the right opens. Open: either way moves the menu.
            if (!opening || dx > 0) {
                dragging = true;
                downX = ev.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else {
                tracking = false;
            }
        }
        return dragging;
    }

    private void endTouch() {
        dragging = false;
        tracking = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private boolean isOnContentEdge(float x) {
        return openFraction > 0 && x >= getContentLeft();
    }
}
