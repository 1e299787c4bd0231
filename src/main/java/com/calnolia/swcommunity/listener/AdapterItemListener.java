package com.calnolia.swcommunity.listener;

/**
 * 需求:AdapterView item点击事件Listener
 */
public interface AdapterItemListener {
    /**
     * 需求: AdapterView的item点击后的动作监听-公用
     * 参数：position - item索引
     */
    void listItemListener(int position);
}
