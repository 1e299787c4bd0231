/*
 * Holds a forum topic list response. Each topic carries an int rid, author name, avatar URL,
 * title, remark, images string, creation date, reply count, like count and likesId.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 话题列表
 */
public class TheoryFirstBeans {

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
        private String username;
        private String headimgurl;
        private String title;
        private String remark;
        private String topicImages;
        private String creDate;
        private int replyNum;
        private int likesNum;
        private int likesId;

        public int getRid() {
            return rid;
        }

        public String getUsername() {
            return username;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getTitle() {
            return title;
        }

        public String getRemark() {
            return remark;
        }

        public String getTopicImages() {
            return topicImages;
        }

        public String getCreDate() {
            return creDate;
        }

        public int getReplyNum() {
            return replyNum;
        }

        public int getLikesNum() {
            return likesNum;
        }

        /**
         * The like count and likesId are the only writable fields, so a shown topic can reflect a
         * like change in place; the int fields read 0 when the response omits them.
         */
        public void setLikesNum(int likesNum) {
            this.likesNum = likesNum;
        }

        public int getLikesId() {
            return likesId;
        }

        public void setLikesId(int likesId) {
            this.likesId = likesId;
        }
    }
}
