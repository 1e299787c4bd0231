/*
 * Holds a forum section list response: a code and entries pairing an int rid with a forum name,
 * read-only.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 论坛版块列表
 */
public class TheroyTypeBeans {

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
        private String forumName;

        public int getRid() {
            return rid;
        }

        public String getForumName() {
            return forumName;
        }
    }
}
