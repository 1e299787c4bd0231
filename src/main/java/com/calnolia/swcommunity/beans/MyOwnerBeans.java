/*
 * Holds an owner list response: a code and entries carrying only a mobile number string, read
 * through getters.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 房屋业主列表
 */
public class MyOwnerBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String mobile;

        public String getMobile() {
            return mobile;
        }
    }
}
