/*
 * Holds a list of bill records as plain mutable data: an int code and a list of nested DataBean
 * entries. Each entry mixes int ids, String period and state text, a double total and three
 * Object-typed fields that accept any value. Getters return what setters stored, with no
 * conversion. The outer toString embeds the list's own text.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

public class NoPayBillBeans {
    private int code;
    /**
     * Null until setData runs; the getter returns this same list, and the setter stores the
     * caller's list without copying it.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NoPayBillBeans{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * The five int fields start at 0 and billTotal at 0.0, while the four String fields and the
     * three Object fields stay null until their setters run.
     */
    public static class DataBean {

        private int rid;
        private int communityId;
        private int unitId;
        private int termId;
        private String billDate;//缴费账单期
        /**
         * A double that defaults to 0.0; toString uses Java's double formatting, so 12.5 appears
         * as billTotal=12.5 and 100 as billTotal=100.0.
         */
        private double billTotal;
        private String billState;//缴费账单状态
        private int creBy;
        /**
         * channel, payDate and operateBy are Object-typed, so they accept any value including
         * null, and callers must check the runtime type before casting.
         */
        private Object channel;
        private Object payDate;//缴费日期
        private Object operateBy;
        /**
         * billIn and lastUpdate are kept as raw Strings, with no parsing or format check here.
         */
        private String billIn;
        private String lastUpdate;

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }

        public int getCommunityId() {
            return communityId;
        }

        public void setCommunityId(int communityId) {
            this.communityId = communityId;
        }

        public int getUnitId() {
            return unitId;
        }

        public void setUnitId(int unitId) {
            this.unitId = unitId;
        }

        public int getTermId() {
            return termId;
        }

        public void setTermId(int termId) {
            this.termId = termId;
        }

        public String getBillDate() {
            return billDate;
        }

        public void setBillDate(String billDate) {
            this.billDate = billDate;
        }

        public double getBillTotal() {
            return billTotal;
        }

        public void setBillTotal(double billTotal) {
            this.billTotal = billTotal;
        }

        public String getBillState() {
            return billState;
        }

        public void setBillState(String billState) {
            this.billState = billState;
        }

        public int getCreBy() {
            return creBy;
        }

        public void setCreBy(int creBy) {
            this.creBy = creBy;
        }

        public Object getChannel() {
            return channel;
        }

        public void setChannel(Object channel) {
            this.channel = channel;
        }

        public Object getPayDate() {
            return payDate;
        }

        public void setPayDate(Object payDate) {
            this.payDate = payDate;
        }

        public Object getOperateBy() {
            return operateBy;
        }

        public void setOperateBy(Object operateBy) {
            this.operateBy = operateBy;
        }

        public String getBillIn() {
            return billIn;
        }

        public void setBillIn(String billIn) {
            this.billIn = billIn;
        }

        public String getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        /**
         * Strings are quoted while the numbers and the three Object fields are bare, so an unset
         * payDate prints payDate=null but an unset billState prints billState='null'.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "rid=" + rid +
                    ", communityId=" + communityId +
                    ", unitId=" + unitId +
                    ", termId=" + termId +
                    ", billDate='" + billDate + '\'' +
                    ", billTotal=" + billTotal +
                    ", billState='" + billState + '\'' +
                    ", creBy=" + creBy +
                    ", channel=" + channel +
                    ", payDate=" + payDate +
                    ", operateBy=" + operateBy +
                    ", billIn='" + billIn + '\'' +
                    ", lastUpdate='" + lastUpdate + '\'' +
                    '}';
        }
    }
}
