/*
 * Holds a house member response whose list sits under members rather than data. Each member has an
 * int rid and strings for real name, user type, avatar URL and face. Absent strings stay null and
 * rid stays 0.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 房屋成员列表
 */
public class MyHouseMessageBeans {

    private int code;
    private List<MembersBean> members;

    public int getCode() {
        return code;
    }

    public List<MembersBean> getMembers() {
        return members;
    }

    public static class MembersBean {

        private int rid;
        private String realname;
        private String userType;
        private String headimgurl;
        private String face;

        public int getRid() {
            return rid;
        }

        public String getRealname() {
            return realname;
        }

        public String getUserType() {
            return userType;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getFace() {
            return face;
        }
    }
}
