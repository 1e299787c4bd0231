/*
 * Holds parking payment records. Unlike most list responses here, data is an object whose list
 * field holds the records, so callers go through getData().getList().
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 停车缴费记录
 */
public class PayRecordsBeans {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Each record has a plate number, an int month count, a double charge, from and last date
         * strings and an order state; a missing data object or list stays null.
         */
        public static class ListBean {

            private int rid;
            private String carNo;
            private int mthCount;
            private double chargeMoney;
            private String fromDate;
            private String lastDate;
            private String orderState;

            public int getRid() {
                return rid;
            }

            public String getCarNo() {
                return carNo;
            }

            public int getMthCount() {
                return mthCount;
            }

            public double getChargeMoney() {
                return chargeMoney;
            }

            public String getFromDate() {
                return fromDate;
            }

            public String getLastDate() {
                return lastDate;
            }

            public String getOrderState() {
                return orderState;
            }
        }
    }
}
