/*
 * Reports the device's current connection as one of four int codes, based on the
 * ConnectivityManager's active network.
 */
package com.calnolia.swcommunity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测网络类型
 */

public class NetUtil {
	//没有网络
	public static final int NETWORK_NONE = -1;
	//移动网络
	public static final int NETWORK_MOBILE = 0;
	//无线网络
	public static final int NETWORK_WIFI = 1;
	//有线网络
	public static final int NETWORK_YOU = 2;

	/**
	 * Starts from NETWORK_NONE and changes it only when the active network is connected, is Wi-Fi,
	 * mobile or Ethernet, and that type's own NetworkInfo also reports available. A missing active
	 * network, any other connected type, or an unavailable per-type entry all return -1.
	 */
	public static int getNetWorkState(Context context) {
		int netType = NETWORK_NONE;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetInfo != null && wifiNetInfo.isAvailable()) {
					netType = NETWORK_WIFI;
				}
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				NetworkInfo mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (mobileNetInfo != null && mobileNetInfo.isAvailable()) {
					netType = NETWORK_MOBILE;
				}
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
				NetworkInfo ethernetNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
				if (ethernetNetInfo != null && ethernetNetInfo.isAvailable()) {
					netType = NETWORK_YOU;
				}
			}
		}
		return netType;
	}


}
