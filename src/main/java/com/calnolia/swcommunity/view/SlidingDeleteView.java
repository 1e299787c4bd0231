/*
 * Row that lays its visible children side by side and scrolls itself horizontally to reveal the
 * children that overflow its width. onLayout works out menuWidth from that overflow. The touch
 * methods turn a horizontal drag into scrollX, clamped to [0, menuWidth], and on release an
 * animation snaps it fully open or closed. Until setEnable(true) is called, the row behaves like a
 * plain ViewGroup.
 */
package com.calnolia.swcommunity.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑删除的列表行：子控件从左到右排成一行（内容区宽度由适配器设为屏幕宽，
 * 删除/修改按钮在它右边），向左滑露出按钮，向右滑或 setDeleteViewGone() 收回。
 * 子控件可以是内容区和按钮本身，也可以是包着它们的一个横向 LinearLayout。
 */
public class SlidingDeleteView extends ViewGroup {

    /**
     * False by default; while false the row never intercepts and hands touches to the base class.
     */
    private boolean enable;
    private boolean dragging;
    /**
     * downX and downY mark where the gesture began, for the slop check; lastX is the last x
     * already applied to the scroll.
     */
    private float downX, downY, lastX;
    /**
     * Total width of the children minus the row's own width, which is how far the row can scroll;
     * set in onLayout.
     */
    private int menuWidth;
    private final int touchSlop;
    /**
     * The snap animation after release, kept so that a new drag or setDeleteViewGone can cancel
     * it.
     */
    private ObjectAnimator animator;

    public SlidingDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 是否允许滑动 */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** 收回按钮，只显示内容区 */
    public void setDeleteViewGone() {
        if (animator != null) animator.cancel();
        // Jumps straight to the closed position, with no animation.
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int total = 0, maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = child.getLayoutParams();
            // 固定宽度按给定值，其余按自身内容宽度，整行可以比本控件宽
            int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The height follows the usual rules against the parent's spec.
            child.measure(w, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            total += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // resolveSize caps the row at the parent's width limit, so the children's total can exceed
        // the row's width; that excess is what can be scrolled.
        int width = resolveSize(total, widthMeasureSpec);
        int height = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // match_parent 高度的子控件（按钮）与整行同高
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                // Measuring again at the final row height, with the width already found, makes
                // these children as tall as the tallest child.
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, children of 1080, 200 and 200 px in a 1080 px row give menuWidth 400.
        menuWidth = Math.max(0, x - (r - l));
        // Pulls the scroll back within the new limit when the children shrink.
        if (getScrollX() > menuWidth) scrollTo(menuWidth, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
        }
        // True only once a horizontal drag has begun, so taps and vertical scrolls still reach the
        // children and the list.
        return dragging;
    }

    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        // A drag starts when the horizontal movement passes the touch slop and is larger than the
        // vertical movement.
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // Resetting lastX makes scrolling start from this point, so the slop distance causes
            // no jump.
            lastX = ev.getX();
            if (animator != null) animator.cancel();
            // Stops the enclosing list from taking over the gesture while the row is being
            // dragged.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Returning true on down keeps the later events coming here when no child took the
                // touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    // Moving the finger left raises scrollX and reveals the buttons: scrollX 100,
                    // lastX 500 and a new x of 450 give 150, which is then clamped to [0,
                    // menuWidth].
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // 滑过按钮宽度的一半就完全打开，否则收回
                    animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX() > menuWidth / 2 ? menuWidth : 0);
                    animator.setDuration(150).start();
                }
                dragging = false;
                return true;
        }
        return true;
    }
}
