// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzx.api;

import android.content.Context;
import android.widget.LinearLayout;

import com.yzx.listenerInterface.CallStateListener;
import com.yzxtcp.data.UcsReason;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Calls are reported synchronously, on the caller's thread, to the registered listeners; no audio or video flows. */
public class UCSCall {
    private static final List<CallStateListener> listeners = new CopyOnWriteArrayList<>();
    private static int calls;
    private static String currentCall;
    private static boolean hangingUp, micMute, speakerOn, cameraPreview = true;

    public static void addCallStateListener(CallStateListener l) {
        if (!listeners.contains(l)) listeners.add(l);
    }

    public static void removeCallStateListener(CallStateListener l) {
        listeners.remove(l);
    }

    /**
     * Only onAlerting is reported, at once, with an id made here ("call-1", "call-2", and so on).
     * Unlike the SDK, no far side ever picks up, so onAnswer comes only from answer().
     */
    public static void dial(CallType type, String calledId, String userData) {
        currentCall = "call-" + (++calls);
        for (CallStateListener l : listeners) l.onAlerting(currentCall);
    }

    public static void answer(String callId) {
        if (callId != null && !callId.isEmpty()) currentCall = callId;
        else if (currentCall == null) currentCall = "call-" + (++calls);
        for (CallStateListener l : listeners) l.onAnswer(currentCall);
    }

    /** A listener that hangs up again from onHangUp (MainActivity does) is not reported a second time. */
    public static void hangUp(String callId) {
        if (hangingUp) return;
        String id = callId != null && !callId.isEmpty() ? callId : currentCall != null ? currentCall : "";
        currentCall = null;
        hangingUp = true;
        try {
            for (CallStateListener l : listeners) l.onHangUp(id, new UcsReason(0, "hang up"));
        } finally {
            hangingUp = false;
        }
    }

    /**
     * No ring tone plays in this stub, whereas the SDK plays one here; stopRinging likewise does
     * nothing.
     */
    public static void startRinging(Context context, boolean incoming) {
    }

    public static void stopRinging(Context context) {
    }

    public static void setSpeakerphone(Context context, boolean on) {
        speakerOn = on;
    }

    public static boolean isSpeakerphoneOn(Context context) {
        return speakerOn;
    }

    public static void setMicMute(boolean mute) {
        micMute = mute;
    }

    public static boolean isMicMute() {
        return micMute;
    }

    public static void setCameraPreViewStatu(Context context, boolean on) {
        cameraPreview = on;
    }

    public static boolean isCameraPreviewStatu(Context context) {
        return cameraPreview;
    }

    public static void initCameraConfig(Context context, LinearLayout remote, LinearLayout local) {
    }

    public static void switchCameraDevice(int camera, RotateType rotate) {
    }

    public static void setLocalPreviewRotation(int degrees) {
    }

    public static void videoUpdateLocalRotation(int camera, int degrees) {
    }

    public static void refreshCamera(UCSCameraType camera, UCSFrameType frame) {
    }

    public static void switchVideoMode(UCSCameraType camera) {
    }
}
