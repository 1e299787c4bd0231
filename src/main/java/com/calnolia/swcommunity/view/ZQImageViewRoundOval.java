/*
 * A custom ImageView whose constructor picks a default scale type and whose onDraw wraps the
 * normal image drawing in a circular clip, rebuilt on every frame.
 */
package com.calnolia.swcommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪后绘制。布局没有给 scaleType 时按 centerCrop 铺满。
 */
public class ZQImageViewRoundOval extends ImageView {

    private final Path clipPath = new Path();

    public ZQImageViewRoundOval(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // The radius is half the shorter side, so a 120 by 80 view is clipped to a circle of
        // radius 40 centred at (60, 40).
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The save and restore pair keeps the clip from reaching later drawing on the same canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
