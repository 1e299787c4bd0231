/*
 * Turns the door-open text into Base64 of its UTF-8 bytes.
 */
package com.calnolia.swcommunity.view;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 开门二维码内容的编码。门禁读头的加密算法不在代码里，这里用文本 UTF-8 字节的 Base64。
 */
public final class QRDataEncryption {

    private QRDataEncryption() {
    }

    public static String qrDataEncryptionClick(String plain) {
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
