/*
 * Holds a community list response: a code and entries pairing an int rid with a community name,
 * exposed through getters only.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 小区列表（地址选择第 1 级）
 */
public class MyCommunityBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int rid;
        private String communityName;

        public int getRid() {
            return rid;
        }

        public String getCommunityName() {
            return communityName;
        }
    }
}
