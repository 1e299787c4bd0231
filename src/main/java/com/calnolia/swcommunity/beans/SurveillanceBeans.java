/*
 * Holds one object with three parts: an int code, a SecretInfoBean with token, appkey and secret
 * strings, and a DataBean that pairs an int totalItems with a list of ListBean entries. Each
 * ListBean carries int ids, name and sn text, String fields such as live, hdLive and rec, and
 * three Object-typed fields. Everything is plain mutable data: getters return stored references
 * and setters overwrite them. The top-level toString chains into the nested toString methods, so
 * printing the outer object prints each level.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

public class SurveillanceBeans {

    private int code;
    /**
     * Null until setSecretInfo runs, so callers reading token or appkey must check it first.
     */
    private SecretInfoBean secretInfo;
    /**
     * A single DataBean object rather than a list; the list sits one level deeper, in
     * DataBean.list.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SecretInfoBean getSecretInfo() {
        return secretInfo;
    }

    public void setSecretInfo(SecretInfoBean secretInfo) {
        this.secretInfo = secretInfo;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * secretInfo and data print through their own toString, or as null when unset, for example
     * SurveillanceBeans{code=0, secretInfo=null, data=null} for a fresh object.
     */
    @Override
    public String toString() {
        return "SurveillanceBeans{" +
                "code=" + code +
                ", secretInfo=" + secretInfo +
                ", data=" + data +
                '}';
    }

    /**
     * Three String fields, all null until set, which nothing here checks or transforms.
     */
    public static class SecretInfoBean {

        private String token;
        private String appkey;
        private String secret;

        /**
         * Prints appkey, secret and token in that order, which differs from the declaration order;
         * all three are quoted, so unset ones show as 'null'.
         */
        @Override
        public String toString() {
            return "SecretInfoBean{" +
                    "appkey='" + appkey + '\'' +
                    ", secret='" + secret + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAppkey() {
            return appkey;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public String getSecret() {
            return secret;
        }

        public void setSecret(String secret) {
            this.secret = secret;
        }
    }

    /**
     * totalItems is stored separately from the list, so nothing keeps it equal to list.size(); a
     * bean with totalItems 10 and a list of 3 is kept as is.
     */
    public static class DataBean {

        private int totalItems;
        private List<ListBean> list;

        public int getTotalItems() {
            return totalItems;
        }

        public void setTotalItems(int totalItems) {
            this.totalItems = totalItems;
        }

        /**
         * Returns the stored list or null, and edits through the returned reference change this
         * bean.
         */
        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "totalItems=" + totalItems +
                    ", list=" + list +
                    '}';
        }

        /**
         * Nested static inside DataBean, so outside code names it
         * SurveillanceBeans.DataBean.ListBean. Its three int fields start at 0, and its ten String
         * fields and three Object fields start at null.
         */
        public static class ListBean {

            private int rid;
            private String name;
            private String sn;
            private String authCode;
            private String creTime;
            /**
             * live, hdLive and rec are plain Strings that nothing here parses, so whatever text is
             * set comes back unchanged.
             */
            private String live;
            private String hdLive;
            private String rec;
            private int communityId;
            private String connectStatus;
            private String state;
            /**
             * type is an int while roleType below is a String, and neither has a fixed set of
             * values here.
             */
            private int type;
            private String roleType;
            /**
             * These three Object fields accept any value; callers must check the runtime type, and
             * toString prints them unquoted through their own toString.
             */
            private Object parkDeviceCameraId;
            private Object environCameraId;
            private Object entranceName;

            public int getRid() {
                return rid;
            }

            public void setRid(int rid) {
                this.rid = rid;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSn() {
                return sn;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }

            public String getAuthCode() {
                return authCode;
            }

            public void setAuthCode(String authCode) {
                this.authCode = authCode;
            }

            public String getCreTime() {
                return creTime;
            }

            public void setCreTime(String creTime) {
                this.creTime = creTime;
            }

            public String getLive() {
                return live;
            }

            public void setLive(String live) {
                this.live = live;
            }

            public String getHdLive() {
                return hdLive;
            }

            public void setHdLive(String hdLive) {
                this.hdLive = hdLive;
            }

            public String getRec() {
                return rec;
            }

            public void setRec(String rec) {
                this.rec = rec;
            }

            public int getCommunityId() {
                return communityId;
            }

            public void setCommunityId(int communityId) {
                this.communityId = communityId;
            }

            public String getConnectStatus() {
                return connectStatus;
            }

            public void setConnectStatus(String connectStatus) {
                this.connectStatus = connectStatus;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getRoleType() {
                return roleType;
            }

            public void setRoleType(String roleType) {
                this.roleType = roleType;
            }

            public Object getParkDeviceCameraId() {
                return parkDeviceCameraId;
            }

            public void setParkDeviceCameraId(Object parkDeviceCameraId) {
                this.parkDeviceCameraId = parkDeviceCameraId;
            }

            public Object getEnvironCameraId() {
                return environCameraId;
            }

            public void setEnvironCameraId(Object environCameraId) {
                this.environCameraId = environCameraId;
            }

            public Object getEntranceName() {
                return entranceName;
            }

            public void setEntranceName(Object entranceName) {
                this.entranceName = entranceName;
            }

            /**
             * Strings are quoted while ints and Objects are bare, so a ListBean with only rid 7
             * set begins ListBean{rid=7, name='null' and ends entranceName=null}.
             */
            @Override
            public String toString() {
                return "ListBean{" +
                        "rid=" + rid +
                        ", name='" + name + '\'' +
                        ", sn='" + sn + '\'' +
                        ", authCode='" + authCode + '\'' +
                        ", creTime='" + creTime + '\'' +
                        ", live='" + live + '\'' +
                        ", hdLive='" + hdLive + '\'' +
                        ", rec='" + rec + '\'' +
                        ", communityId=" + communityId +
                        ", connectStatus='" + connectStatus + '\'' +
                        ", state='" + state + '\'' +
                        ", type=" + type +
                        ", roleType='" + roleType + '\'' +
                        ", parkDeviceCameraId=" + parkDeviceCameraId +
                        ", environCameraId=" + environCameraId +
                        ", entranceName=" + entranceName +
                        '}';
            }
        }
    }
}
