// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzx.listenerInterface;

import com.yzx.api.UCSCameraType;
import com.yzxtcp.data.UcsReason;

public interface CallStateListener {
    void onDialFailed(String callId, UcsReason reason);
    void onIncomingCall(String callId, String callType, String callerId, String phoneNumber, String nickName);
    void onHangUp(String callId, UcsReason reason);
    void onConnecting(String callId);
    void onAlerting(String callId);
    void onAnswer(String callId);
    void onNetWorkState(int state, String msg);
    void onDTMF(int code);
    void onCameraCapture(String path);
    void onTransPreviewImg(String callId, byte[] data, int len);
    void singlePass(int reason);
    void onRemoteCameraMode(UCSCameraType type);
    void onEncryptStream(byte[] in, byte[] out, int len, int[] outLen);
    void onDecryptStream(byte[] in, byte[] out, int len, int[] outLen);
    void initPlayout(int sampleRate, int channel, int bufSize);
    void initRecording(int sampleRate, int channel, int bufSize);
    int writePlayoutData(byte[] data, int len);
    int readRecordingData(byte[] data, int len);
}
