/*
 * Empty subclass of JPush's JCommonService, so all of its behaviour is inherited from the JPush
 * library.
 */
package com.calnolia.swcommunity.receiver;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
