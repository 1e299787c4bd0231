/*
 * Wraps one scrollable child with an optional header above it and footer below it. A drag becomes
 * a pull when the child cannot scroll up and the finger moves down past the touch slop, and a push
 * in the opposite case. From then on this layout takes the events, turns half the finger movement
 * into pullOffset or pushOffset, and applyOffsets moves the header, the footer and the child with
 * translationY. On release, the offset is compared with the header or footer height to decide
 * between starting a refresh or load and springing back.
 */
package com.calnolia.swcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新、上拉加载布局：包着一个可滚动的子控件（通常是ListView）。
 * 列表在顶部时下拉露出头部，松手时超过头部高度就刷新，直到 setRefreshing(false)；
 * 列表在底部时上拉露出尾部，松手时超过尾部高度就加载更多，直到 setLoadMore(false)。
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    /**
     * Offset per pixel of finger movement: a 200 px drag moves the header 100 px.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Gesture modes: none yet, pulling down at the top, or pushing up at the bottom.
     */
    private static final int NONE = 0, PULL = 1, PUSH = 2;

    /**
     * target is the first child that is neither header nor footer, found lazily by getTarget.
     */
    private View target, headerView, footerView;
    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private int headerColor;
    private boolean hasHeaderColor;
    /**
     * When true, the child moves together with the header or footer.
     */
    private boolean targetScrollWithLayout = true;
    /**
     * While either is true, no new drag starts.
     */
    private boolean refreshing, loadingMore;

    private final int touchSlop;
    /**
     * downY is where the finger went down; startY is where the drag actually began, after the
     * slop.
     */
    private float downY, startY;
    private int mode = NONE;
    /**
     * Current pixel offsets of the header and footer; 0 means hidden.
     */
    private int pullOffset, pushOffset;
    // 上次通知的 onPullEnable/onPushEnable 状态，-1 表示本次拖动还没有通知过
    private int lastEnable = -1;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderViewBackgroundColor(int color) {
        headerColor = color;
        // Remembered so that a header set later also gets this color.
        hasHeaderColor = true;
        if (headerView != null) headerView.setBackgroundColor(color);
    }

    public void setHeaderView(View header) {
        // Replaces any earlier header; passing null just removes it.
        if (headerView != null) removeView(headerView);
        headerView = header;
        if (header == null) return;
        if (hasHeaderColor) header.setBackgroundColor(headerColor);
        // At least 50 dp tall, so even an empty header gives a threshold.
        header.setMinimumHeight(dp(50));
        // The header becomes a child of this layout, which is why getTarget skips it.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View footer) {
        if (footerView != null) removeView(footerView);
        footerView = footer;
        if (footer == null) return;
        footer.setMinimumHeight(dp(50));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Converts dp to px by truncation: 50 dp at density 2.75 gives 137 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** true：内容随头部/尾部一起移动；false：头部/尾部盖在内容上 */
    public void setTargetScrollWithLayout(boolean b) {
        targetScrollWithLayout = b;
        applyOffsets();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        // True keeps the header fully shown at its height; false hides it at once, with no
        // animation.
        pullOffset = refreshing ? headerHeight() : 0;
        applyOffsets();
    }

    public void setLoadMore(boolean loading) {
        loadingMore = loading;
        pushOffset = loading ? footerHeight() : 0;
        applyOffsets();
    }

    public void setOnPullRefreshListener(OnPullRefreshListener l) {
        pullListener = l;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener l) {
        pushListener = l;
    }

    private View getTarget() {
        // The result is cached after the first lookup, so the child found first stays the target.
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    target = child;
                    break;
                }
            }
        }
        return target;
    }

    private int headerHeight() {
        int h = headerView == null ? 0 : headerView.getMeasuredHeight();
        // A header that is not yet measured reports 0, so 50 dp is used instead.
        return h > 0 ? h : dp(50);
    }

    private int footerHeight() {
        int h = footerView == null ? 0 : footerView.getMeasuredHeight();
        return h > 0 ? h : dp(50);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The child fills the layout exactly, while the header and footer get the full width and
        // their natural height.
        if (getTarget() != null) target.measure(w, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (headerView != null) headerView.measure(w, free);
        if (footerView != null) footerView.measure(w, free);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        if (getTarget() != null) target.layout(0, 0, width, height);
        // 头部放在顶边之上，尾部放在底边之下，拖动时用 translationY 移进来
        if (headerView != null) headerView.layout(0, -headerView.getMeasuredHeight(), width, 0);
        if (footerView != null) footerView.layout(0, height, width, height + footerView.getMeasuredHeight());
        // Offsets are applied again after layout, so a refresh or load already running stays
        // visible.
        applyOffsets();
    }

    private void applyOffsets() {
        if (headerView != null) headerView.setTranslationY(pullOffset);
        if (footerView != null) footerView.setTranslationY(-pushOffset);
        // When the child moves, pulling shifts it down and pushing shifts it up by the same amount
        // as the header or footer.
        if (getTarget() != null) target.setTranslationY(targetScrollWithLayout ? pullOffset - pushOffset : 0);
    }

    /** 判断手指的移动是否开始一次下拉或上拉 */
    private boolean startDrag(float y) {
        float dy = y - downY;
        // No drag starts without a child or while a refresh or load is running.
        if (getTarget() == null || refreshing || loadingMore) return false;
        // A pull needs a downward move past the slop, a pull listener and a child that cannot
        // scroll further up; a push is the reverse.
        if (dy > touchSlop && pullListener != null && !target.canScrollVertically(-1)) {
            mode = PULL;
        } else if (dy < -touchSlop && pushListener != null && !target.canScrollVertically(1)) {
            mode = PUSH;
        } else {
            return false;
        }
        // Measuring from here instead of from downY makes the offset start at 0 rather than
        // jumping by the slop.
        startY = y;
        // Reset so that the first onPullEnable or onPushEnable of this drag is always sent.
        lastEnable = -1;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) startDrag(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Once a mode is set, the rest of the gesture goes to onTouchEvent instead of the child.
        return mode != NONE;
    }

    /**
     * Nothing is passed on to this layout's own parent either.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 列表滚动时会请求不拦截；是否下拉/上拉由本控件自己判断，所以忽略
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = NONE;
                // Returning true on down lets this layout get the following events when the child
                // did not take the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until a drag starts, moves are consumed without effect.
                if (mode == NONE && !startDrag(ev.getY())) return true;
                int distance = (int) (Math.abs(ev.getY() - startY) * DRAG_RATE);
                if (mode == PULL) {
                    // Moving back above startY gives 0 rather than a negative offset; with startY
                    // 300 and y 500 the offset is 100.
                    pullOffset = ev.getY() > startY ? distance : 0;
                    applyOffsets();
                    pullListener.onPullDistance(pullOffset);
                    // True once the header is fully shown; notifyEnable passes on only changes.
                    notifyEnable(pullOffset >= headerHeight());
                } else {
                    pushOffset = ev.getY() < startY ? distance : 0;
                    applyOffsets();
                    pushListener.onPushDistance(pushOffset);
                    notifyEnable(pushOffset >= footerHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == PULL) {
                    // Past the header height the header stays shown and onRefresh is called;
                    // otherwise it snaps back at once. The push branch below does the same with
                    // the footer and onLoadMore.
                    if (pullOffset >= headerHeight()) {
                        setRefreshing(true);
                        pullListener.onRefresh();
                    } else {
                        setRefreshing(false);
                    }
                } else if (mode == PUSH) {
                    if (pushOffset >= footerHeight()) {
                        setLoadMore(true);
                        pushListener.onLoadMore();
                    } else {
                        setLoadMore(false);
                    }
                }
                mode = NONE;
                return true;
        }
        return true;
    }

    private void notifyEnable(boolean enable) {
        int state = enable ? 1 : 0;
        // Repeated states are dropped, so the listener hears each crossing of the threshold once
        // instead of on every move.
        if (state == lastEnable) return;
        lastEnable = state;
        if (mode == PULL) pullListener.onPullEnable(enable);
        else pushListener.onPushEnable(enable);
    }

    /**
     * Callbacks for a pull: onPullDistance gets the offset on every move, onPullEnable reports
     * crossing the header height, and onRefresh runs after a release past it.
     */
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    /**
     * The same three callbacks for a push, measured against the footer height.
     */
    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }
}
