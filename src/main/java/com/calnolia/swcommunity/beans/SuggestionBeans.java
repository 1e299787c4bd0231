/*
 * Holds a complaint and suggestion list response. Each entry has a title, remark, creation date,
 * state, type, completion note and completion date, all strings. There are no setters, and the
 * completion fields stay null when the response leaves them out.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 投诉建议列表
 */
public class SuggestionBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String adviceTitle;
        private String remark;
        private String creDate;
        private String state;
        private String type;
        private String completeNote;
        private String completeDate;

        public String getAdviceTitle() {
            return adviceTitle;
        }

        public String getRemark() {
            return remark;
        }

        public String getCreDate() {
            return creDate;
        }

        public String getState() {
            return state;
        }

        public String getType() {
            return type;
        }

        public String getCompleteNote() {
            return completeNote;
        }

        public String getCompleteDate() {
            return completeDate;
        }
    }
}
