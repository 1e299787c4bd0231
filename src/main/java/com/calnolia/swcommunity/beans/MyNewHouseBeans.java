package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 房屋列表和门禁列表
 */
public class MyNewHouseBeans {

    private int code;
    private List<DataBean> data;
    private List<LockListBean> lockList;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<LockListBean> getLockList() {
        return lockList;
    }

    public static class DataBean {

        private int rid;
        private String unitName;
        private int communityId;
        private int blockId;
        private int userId;
        private String userType;
        private String state;
        private int unitArea;
        private String unitType;

        public int getRid() {
            return rid;
        }

        public String getUnitName() {
            return unitName;
        }

        public int getCommunityId() {
            return communityId;
        }

        public int getBlockId() {
            return blockId;
        }

        public int getUserId() {
            return userId;
        }

        public String getUserType() {
            return userType;
        }

        public String getState() {
            return state;
        }

        public int getUnitArea() {
            return unitArea;
        }

        public String getUnitType() {
            return unitType;
        }
    }

    public static class LockListBean {

        private int rid;
        private int communityId;
        private int blockId;
        private String lockName;
        private String lockKey;

        public int getRid() {
            return rid;
        }

        public int getCommunityId() {
            return communityId;
        }

        public int getBlockId() {
            return blockId;
        }

        public String getLockName() {
            return lockName;
        }

        public String getLockKey() {
            return lockKey;
        }
    }
}
