/*
 * Holds a vehicle list response: a code and entries with an int rid and string fields for plate
 * number, car type, card type, license image, state and last date. Dates and states stay raw
 * strings, so any parsing or formatting is left to callers.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 车辆列表
 */
public class MyCarMessageBeans {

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
        private String carNo;
        private String carType;
        private String cardType;
        private String licenseImg;
        private String state;
        private String lastDate;

        public int getRid() {
            return rid;
        }

        public String getCarNo() {
            return carNo;
        }

        public String getCarType() {
            return carType;
        }

        public String getCardType() {
            return cardType;
        }

        public String getLicenseImg() {
            return licenseImg;
        }

        public String getState() {
            return state;
        }

        public String getLastDate() {
            return lastDate;
        }
    }
}
