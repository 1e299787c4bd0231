// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzxtcp.listener;

import com.yzxtcp.data.UcsReason;

public interface ILoginListener {
    void onLogin(UcsReason reason);
}
