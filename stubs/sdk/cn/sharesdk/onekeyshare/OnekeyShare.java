// Stand-in for Mob ShareSDK, which no registry serves: sharing goes through Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** show() opens the system share sheet (ACTION_SEND) and reports onComplete; the customize callback is kept but not called. */
public class OnekeyShare {
    private String title, titleUrl, imagePath;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title);
        File image = imagePath == null ? null : new File(imagePath);
        if (image != null && image.exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.calnolia.swcommunity.fileprovider", image));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        // onComplete is reported as soon as the share sheet opens, whether or not the user shares
        // anything. ShareSDK reports it only after a platform has finished sharing.
        if (callback != null) callback.onComplete(new Platform("SystemShare", 0), 0, new HashMap<String, Object>());
    }
}
