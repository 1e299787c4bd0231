// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzxtcp.listener;

public interface OnSendTransRequestListener {
    void onSuccess(String targetId, String data);
    void onError(int code, String msg);
}
