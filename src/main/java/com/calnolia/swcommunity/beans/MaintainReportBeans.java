/*
 * Holds one repair report list response: an int code and a list of DataBean entries. Each entry
 * has an int rid and strings for title, remark, creation date, images, state and completer. There
 * are only getters; a code missing from the response stays 0, and missing strings or a missing
 * list stay null.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 物业报修列表
 */
public class MaintainReportBeans {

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
        private String troubleTitle;
        private String remark;
        private String creDate;
        private String images;
        private String state;
        private String completeBy;

        public int getRid() {
            return rid;
        }

        public String getTroubleTitle() {
            return troubleTitle;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreDate() {
            return creDate;
        }

        public String getImages() {
            return images;
        }

        public String getState() {
            return state;
        }

        public String getCompleteBy() {
            return completeBy;
        }
    }
}
