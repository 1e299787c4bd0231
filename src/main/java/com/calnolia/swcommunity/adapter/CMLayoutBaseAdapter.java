/*
 * Abstract contract for a layout adapter that reports an item count and builds a view for each
 * position under a parent.
 */
package com.calnolia.swcommunity.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class CMLayoutBaseAdapter {


    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);
}
