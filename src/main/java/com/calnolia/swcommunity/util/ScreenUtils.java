/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.calnolia.swcommunity.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    // 屏幕宽度（px）
    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }
}
