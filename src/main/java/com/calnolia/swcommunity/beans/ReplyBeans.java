/*
 * Holds the replies to a topic. Each entry has an int rid, author name, avatar URL, reply text,
 * reply images string, creation date, like count and likesId. The two like fields are the only
 * ones with setters, so the like state held in a loaded entry can be changed in place without
 * reloading the list.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 话题回复列表
 */
public class ReplyBeans {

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
        private String reply;
        private String replyImages;
        private String creDate;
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

        public String getReply() {
            return reply;
        }

        public String getReplyImages() {
            return replyImages;
        }

        public String getCreDate() {
            return creDate;
        }

        public int getLikesNum() {
            return likesNum;
        }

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
