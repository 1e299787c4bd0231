/*
 * Encodes text as a QR code with ZXing and turns the module matrix into an ARGB_8888 bitmap, one
 * pixel per matrix cell, in the given color on white.
 */
package com.calnolia.swcommunity.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public final class EncodingHandler {

    private EncodingHandler() {
    }

    /**
     * 正方形二维码：码点用 color，其余为白色，ARGB_8888。
     */
    public static Bitmap createQRCode(String content, int widthAndHeight, int color) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text, such as Chinese, be put in the code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // encode throws WriterException for content it cannot encode, and the method passes it on.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The sizes are read back from the matrix instead of being assumed equal to
        // widthAndHeight.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 200, cell (3, 2) goes to index 403.
                pixels[y * width + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
