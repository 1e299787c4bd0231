/*
 * Holds one renewal period: data is a single object, not a list, with its from and last dates kept
 * as unparsed strings.
 */
package com.calnolia.swcommunity.beans;

/**
 * 续费时间段
 */
public class PostponeDateBeans {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String fromDate;
        private String lastDate;

        public String getFromDate() {
            return fromDate;
        }

        public String getLastDate() {
            return lastDate;
        }
    }
}
