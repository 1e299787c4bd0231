/*
 * Holds a list of device records as plain mutable data: an int code and a list of nested DataBean
 * entries, each carrying a deviceMac string alongside int ids for user, community, block and unit.
 * Getters return stored values and setters overwrite them. The outer toString embeds the list's
 * own text.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

public class MyIndoorBeans {

    private int code;
    /**
     * Null until setData runs, and getData returns this same list, not a copy.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * An untouched bean prints as MyIndoorBeans{code=0, data=null}.
     */
    @Override
    public String toString() {
        return "MyIndoorBeans{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * The five int fields default to 0 and the two String fields to null; no setter checks its
     * argument, so negative ids or empty MAC text are stored as given.
     */
    public static class DataBean {

        private int rid;
        private String deviceMac;
        private int userId;
        private int communityId;
        private int blockId;
        private int unitId;
        private String creDate;

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public String getDeviceMac() {
            return deviceMac;
        }

        public void setDeviceMac(String deviceMac) {
            this.deviceMac = deviceMac;
        }

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public int getCommunityId() {
            return communityId;
        }

        public void setCommunityId(int communityId) {
            this.communityId = communityId;
        }

        public int getBlockId() {
            return blockId;
        }

        public void setBlockId(int blockId) {
            this.blockId = blockId;
        }

        public int getUnitId() {
            return unitId;
        }

        public void setUnitId(int unitId) {
            this.unitId = unitId;
        }

        public String getCreDate() {
            return creDate;
        }

        public void setCreDate(String creDate) {
            this.creDate = creDate;
        }

        /**
         * deviceMac and creDate are quoted and the ints are bare, so a null deviceMac prints as
         * deviceMac='null'.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "rid=" + rid +
                    ", deviceMac='" + deviceMac + '\'' +
                    ", userId=" + userId +
                    ", communityId=" + communityId +
                    ", blockId=" + blockId +
                    ", unitId=" + unitId +
                    ", creDate='" + creDate + '\'' +
                    '}';
        }
    }
}
