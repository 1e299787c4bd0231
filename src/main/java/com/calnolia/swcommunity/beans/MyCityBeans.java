/*
 * Holds a city list response: a code and entries that carry only a city name string, read-only.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 城市列表
 */
public class MyCityBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String city;

        public String getCity() {
            return city;
        }
    }
}
