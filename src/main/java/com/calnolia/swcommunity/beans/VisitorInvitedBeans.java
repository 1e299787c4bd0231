/*
 * Holds a visitor pass list response. Each pass has an int rid, the visitor's mobile number, an
 * end date string and a tempkey string, all exposed through getters only.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 访客通行证列表
 */
public class VisitorInvitedBeans {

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
        private String mobile;
        private String endDate;
        private String tempkey;

        public int getRid() {
            return rid;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getTempkey() {
            return tempkey;
        }
    }
}
