package com.calnolia.swcommunity.listener;

/**
 * 点击事件回调接口类
 * */

public interface OnDeleteListener {
    //更新item
    void onUpdateClick(int poistion);
    //删除item
    void onDeleteClick(int poistion);
    //点击item
    void onItmeClick(int poistion);
}
