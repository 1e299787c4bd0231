/*
 * Holds a house and lock list response. Its DataBean extends the login DataBean, inheriting all of
 * its fields and Serializable, and adds an int area and a type string. The lock list reuses the
 * login LockListBean type.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 房屋列表和门禁列表：房屋比登录结果多面积和类型，门禁与登录结果相同
 */
public class MyNewHouseBeans {

    private int code;
    private List<DataBean> data;
    private List<NewPhoneLoginBeans.LockListBean> lockList;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<NewPhoneLoginBeans.LockListBean> getLockList() {
        return lockList;
    }

    public static class DataBean extends NewPhoneLoginBeans.DataBean {

        private int unitArea;
        private String unitType;

        public int getUnitArea() {
            return unitArea;
        }

        public String getUnitType() {
            return unitType;
        }
    }
}
