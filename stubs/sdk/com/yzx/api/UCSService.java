// Stand-in for the UCS (Yunzhixun) intercom SDK, which no registry serves: only what the app calls.
package com.yzx.api;

import android.content.Context;

public class UCSService {
    public static void init(Context context, boolean log) {
    }
}
