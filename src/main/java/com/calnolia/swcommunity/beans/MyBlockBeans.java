/*
 * Holds a block list response: a code and entries pairing an int rid with a block name, read
 * through getters only; an absent rid reads as 0.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 楼栋列表（地址选择第 2 级）
 */
public class MyBlockBeans {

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
        private String blockName;

        public int getRid() {
            return rid;
        }

        public String getBlockName() {
            return blockName;
        }
    }
}
