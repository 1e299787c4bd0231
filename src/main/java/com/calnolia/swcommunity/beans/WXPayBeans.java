/*
 * Holds WeChat Pay parameters returned by the server: a code and one data object whose string
 * fields keep the JSON key names, underscores included.
 */
package com.calnolia.swcommunity.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付参数
 */
public class WXPayBeans {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String sub_appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * package is a Java keyword and can't name a field, so Gson maps the JSON key package onto
         * packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getSub_appid() {
            return sub_appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
