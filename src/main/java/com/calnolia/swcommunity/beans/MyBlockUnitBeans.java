/*
 * Holds a unit list response: a code and entries pairing an int rid with a unit name, read through
 * getters only; an absent rid reads as 0.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 房屋列表（地址选择第 3 级）
 */
public class MyBlockUnitBeans {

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
        private String unitName;

        public int getRid() {
            return rid;
        }

        public String getUnitName() {
            return unitName;
        }
    }
}
