/*
 * Holds renewal options: a code and entries pairing an int month count with a double fee, both 0
 * when absent.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 续费月数选项
 */
public class PostponeBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int month;
        private double fee;

        public int getMonth() {
            return month;
        }

        public double getFee() {
            return fee;
        }
    }
}
