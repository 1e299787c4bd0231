// Stand-in for Mob ShareSDK, which no registry serves: sharing goes through Android's share sheet.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams params);
}
