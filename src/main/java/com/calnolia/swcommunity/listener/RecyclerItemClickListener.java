/*
 * Turns a single tap on a RecyclerView row into an onItemClick call that gets the row view and its
 * adapter position. Every touch event goes through onInterceptTouchEvent, which feeds the
 * GestureDetector and finds the row under the finger. Returning false there lets the touch keep
 * flowing, so the list still scrolls and rows still get their own clicks.
 */
package com.calnolia.swcommunity.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 的条目点击：单击某一项时回调 onItemClick(该项, 适配器位置)
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context ctx, OnItemClickListener l) {
        mListener = l;
        // Returning true from onSingleTapUp makes mGestureDetector.onTouchEvent return true for
        // the up event of a tap, and only then is a click reported.
        mGestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The row is looked up before the detector check, so the view under the lifting finger is
        // the one reported; a tap on empty space finds null and is ignored.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (mGestureDetector.onTouchEvent(e) && child != null && mListener != null) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION is returned for a row whose position cannot be determined, and such taps
            // are dropped.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
