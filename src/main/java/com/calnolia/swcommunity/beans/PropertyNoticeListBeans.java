/*
 * Holds a property notice list response. PropertyNoticeListViewAdapter shows each entry's title,
 * creation date and creator name, while the remark string is carried but not shown in those rows.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 物业通知列表
 */
public class PropertyNoticeListBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String noticeTitle;
        private String remark;
        private String creDate;
        private String creByName;

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreDate() {
            return creDate;
        }

        public String getCreByName() {
            return creByName;
        }
    }
}
