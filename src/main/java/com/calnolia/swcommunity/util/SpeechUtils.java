/*
 * Speaks text with the platform text-to-speech engine, which starts up asynchronously. speakText
 * and the init callback are synchronized on the instance and share ready and pending, so text
 * given before the engine is ready is held and spoken once init succeeds.
 */
package com.calnolia.swcommunity.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报。引擎未就绪时保留最后一句，初始化成功后播报；初始化失败（无语音引擎）则丢弃。
 */
public class SpeechUtils {

    private TextToSpeech textToSpeech;
    private boolean ready;
    private String pending;

    public SpeechUtils(Context ctx) {
        textToSpeech = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onTtsInit(status);
            }
        });
    }

    private synchronized void onTtsInit(int status) {
        // The null check skips setup if the callback runs before the constructor has stored the
        // engine.
        if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
            textToSpeech.setLanguage(Locale.CHINA);
            ready = true;
            if (pending != null) {
                speak(pending);
            }
        }
        // Cleared on both outcomes, so held text is spoken at most once.
        pending = null;
    }

    // 任何线程都可调用
    public synchronized void speakText(String text) {
        if (ready) {
            speak(text);
        } else {
            // Only the latest text is kept; any earlier unspoken text is replaced.
            pending = text;
        }
    }

    private void speak(String text) {
        // QUEUE_FLUSH cuts off whatever is being spoken.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speech");
    }
}
