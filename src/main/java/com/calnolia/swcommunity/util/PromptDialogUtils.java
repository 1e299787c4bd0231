/*
 * Shows and hides a modal loading dialog built in code: a white vertical box with a spinner above
 * a message. createLoadingDialog returns the dialog already shown, and the caller keeps it and
 * passes it to closeDialog, which may be called from any thread.
 */
package com.calnolia.swcommunity.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中弹框
 */
public final class PromptDialogUtils {

    private PromptDialogUtils() {
    }

    /**
     * 创建并显示一个不可取消的加载弹框（在主线程调用）
     */
    public static Dialog createLoadingDialog(Context ctx, String msg) {
        // Sizes are given in dp and converted with the screen density: at density 2, pad is 40 px
        // and the minimum width is 320 px.
        float density = ctx.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);
        layout.setMinimumWidth((int) (160 * density));

        layout.addView(new ProgressBar(ctx));
        TextView text = new TextView(ctx);
        text.setText(msg);
        text.setTextColor(Color.parseColor("#212121"));
        // The size is in sp, which is the unit the one-argument setTextSize uses.
        text.setTextSize(14);
        text.setPadding(0, pad / 2, 0, 0);
        layout.addView(text);

        Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // With both cancel paths turned off, Back and taps outside do not close it; only
        // closeDialog or a direct dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the white box visible, without the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        return dialog;
    }

    // 关闭弹框：任何线程、多次调用都可以
    public static void closeDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Runnable close = new Runnable() {
            @Override
            public void run() {
                // The isShowing check turns repeated calls into no-ops.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // Dismissal has to happen on the main thread, so calls from other threads are posted to
        // the main looper and run later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            close.run();
        } else {
            new Handler(Looper.getMainLooper()).post(close);
        }
    }
}
