/*
 * Shows a short toast from any thread, built with the application context; a call made off the
 * main thread posts the toast to the main looper.
 */
package com.calnolia.swcommunity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示，任何线程都可调用
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void toast(Context ctx, final String msg) {
        // The application context is taken before posting, so the Runnable does not hold the
        // caller's context.
        final Context app = ctx.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
