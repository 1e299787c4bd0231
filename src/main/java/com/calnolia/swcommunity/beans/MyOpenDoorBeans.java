/*
 * Holds a list of lock-related event records as plain mutable data: an int code and a list of
 * nested DataBean entries. Each entry pairs int ids and codes (lock, settings, status, type, door
 * number, event) with String fields for a code id, time, image URL and lock name. Nothing is
 * interpreted here; getters return what setters stored. The outer toString embeds the list's own
 * text, which prints each entry.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

public class MyOpenDoorBeans {

    private int code;
    /**
     * Null until setData is called, and getData returns this reference itself, so edits through it
     * change the bean.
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
     * With code set to 1 and no list set, this yields MyOpenDoorBeans{code=1, data=null}.
     */
    @Override
    public String toString() {
        return "MyOpenDoorBeans{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * The ten int fields default to 0 and the four String fields to null, so for the ints an unset
     * value and a real 0 cannot be told apart.
     */
    public static class DataBean {

        private int rid;
        private int communityId;
        private int blockId;
        private int lockId;
        private int lockSettingId;
        private int userSettingId;
        /**
         * status, type and event are raw ints with no constants or checks defined here, so any int
         * round-trips unchanged.
         */
        private int status;
        private int type;
        /**
         * Held as a String rather than a number, so leading zeros or non-digit characters survive
         * as given.
         */
        private String codeId;
        private String creTime;
        private int doorNum;
        private int event;
        /**
         * Stored as plain text; nothing here parses or validates it as a URL.
         */
        private String imgUrl;
        private String lockName;

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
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

        public int getLockId() {
            return lockId;
        }

        public void setLockId(int lockId) {
            this.lockId = lockId;
        }

        public int getLockSettingId() {
            return lockSettingId;
        }

        public void setLockSettingId(int lockSettingId) {
            this.lockSettingId = lockSettingId;
        }

        public int getUserSettingId() {
            return userSettingId;
        }

        public void setUserSettingId(int userSettingId) {
            this.userSettingId = userSettingId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCodeId() {
            return codeId;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

        public String getCreTime() {
            return creTime;
        }

        public void setCreTime(String creTime) {
            this.creTime = creTime;
        }

        public int getDoorNum() {
            return doorNum;
        }

        public void setDoorNum(int doorNum) {
            this.doorNum = doorNum;
        }

        public int getEvent() {
            return event;
        }

        public void setEvent(int event) {
            this.event = event;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLockName() {
            return lockName;
        }

        public void setLockName(String lockName) {
            this.lockName = lockName;
        }

        /**
         * Strings are quoted and ints are bare, so an entry with only doorNum set to 2 prints
         * fields such as doorNum=2 and codeId='null'.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "rid=" + rid +
                    ", communityId=" + communityId +
                    ", blockId=" + blockId +
                    ", lockId=" + lockId +
                    ", lockSettingId=" + lockSettingId +
                    ", userSettingId=" + userSettingId +
                    ", status=" + status +
                    ", type=" + type +
                    ", codeId='" + codeId + '\'' +
                    ", creTime='" + creTime + '\'' +
                    ", doorNum=" + doorNum +
                    ", event=" + event +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", lockName='" + lockName + '\'' +
                    '}';
        }
    }
}
