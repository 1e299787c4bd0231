// Stand-in for Mob SMSSDK, which no registry serves: no SMS is sent; the code is written to the log (tag "SMSSDK").
package cn.smssdk;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Handlers are called on a new worker thread; data is never null (the phone, or a Throwable on error). */
public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
        report(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        if (code != null && code.equals(codes.get(phone))) {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        } else {
            report(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    private static void report(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : handlers) h.afterEvent(event, result, data);
            }
        }).start();
    }
}
