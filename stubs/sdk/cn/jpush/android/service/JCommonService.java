// Stand-in for the JPush client SDK, which no registry serves: nothing is pushed; alias and tags are kept.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
