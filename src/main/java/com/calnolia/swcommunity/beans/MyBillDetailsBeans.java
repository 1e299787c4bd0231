/*
 * Holds a bill detail response: a code plus a list of fee lines, each with a name and a double
 * quantity, rate and total. All values are read-only here, and absent numbers default to 0.0.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

/**
 * 账单明细
 */
public class MyBillDetailsBeans {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String feeName;
        private double quantity;
        private double feeRate;
        private double feeTotal;

        public String getFeeName() {
            return feeName;
        }

        public double getQuantity() {
            return quantity;
        }

        public double getFeeRate() {
            return feeRate;
        }

        public double getFeeTotal() {
            return feeTotal;
        }
    }
}
