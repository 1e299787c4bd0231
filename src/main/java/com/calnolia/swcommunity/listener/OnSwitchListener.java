package com.calnolia.swcommunity.listener;

/**
 * 自定义开关状态改变事件监听
 */
public interface OnSwitchListener {
	/**
	 * 开关按钮状态切换后触发的回调事件
	 * @param nowState 开关当前状态，true/false
	 */
	void onSwitched(boolean nowState);
}
