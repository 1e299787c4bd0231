/*
 * Holds the login response: an int code, a token string, the user, the house list and the door
 * lock list. The outer class and all three nested classes implement Serializable, so the whole
 * object graph can be written with Java serialization. A nested type that did not implement
 * Serializable would make that fail.
 */
package com.calnolia.swcommunity.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 登录返回：令牌、用户、房屋和门禁列表
 */
public class NewPhoneLoginBeans implements Serializable {

    private int code;
    private String token;
    private UserBean user;
    private List<DataBean> data;
    private List<LockListBean> lockList;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public UserBean getUser() {
        return user;
    }

    public List<DataBean> getData() {
        return data;
    }

    public List<LockListBean> getLockList() {
        return lockList;
    }

    /**
     * UserBean is the only nested type with a setter: setHeadimgurl lets the avatar URL be
     * replaced in place after login, while the other fields stay as received.
     */
    public static class UserBean implements Serializable {

        private int rid;
        private String logintoken;
        private String headimgurl;
        private String realname;
        private String mobile;

        public int getRid() {
            return rid;
        }

        public String getLogintoken() {
            return logintoken;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getRealname() {
            return realname;
        }

        public String getMobile() {
            return mobile;
        }
    }

    /**
     * House entry linking a unit to its community, block and user by int ids.
     * MyNewHouseBeans.DataBean extends this class, so adding or renaming a field here changes that
     * response type too.
     */
    public static class DataBean implements Serializable {

        private int rid;
        private String unitName;
        private int communityId;
        private int blockId;
        private int userId;
        private String userType;
        private String state;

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
    }

    /**
     * Lock entry tied to a community and a block by id. The same type is reused for the lock list
     * in MyNewHouseBeans, and a missing id reads as 0.
     */
    public static class LockListBean implements Serializable {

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
