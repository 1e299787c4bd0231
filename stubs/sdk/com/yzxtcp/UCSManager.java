// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzxtcp;

import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;
import com.yzxtcp.listener.OnSendTransRequestListener;
import com.yzxtcp.tools.tcp.packet.common.UCSTransStock;

public class UCSManager {
    private static volatile boolean connected;
    private static volatile String lastTransData;

    /** Reports onLogin on a worker thread: 300107 (connected) for a non-empty token, 300101 otherwise. */
    public static void connect(String token, final ILoginListener listener) {
        connected = token != null && !token.isEmpty();
        final UcsReason reason = connected ? new UcsReason(300107, "login success") : new UcsReason(300101, "token is empty");
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onLogin(reason);
            }
        }).start();
    }

    public static boolean isConnect() {
        return connected;
    }

    /** Nothing is sent anywhere: the text is kept (see lastTransData) and success reported on the caller's thread. */
    public static void sendTransData(String targetId, UCSTransStock stock, OnSendTransRequestListener listener) {
        lastTransData = stock.onTranslate();
        listener.onSuccess(targetId, lastTransData);
    }

    /** The text of the last sendTransData, e.g. "42/openDoor/1". */
    public static String lastTransData() {
        return lastTransData;
    }
}
