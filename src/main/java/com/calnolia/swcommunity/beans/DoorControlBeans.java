/*
 * Holds a door-lock listing as plain mutable data: an int code and a list of nested DataBean
 * records, each carrying ids, lock details and several int flags. Nothing is validated or computed
 * here. Every getter returns the stored value and every setter overwrites it, so callers decide
 * what the code and flags mean. Both toString methods build one-line debug text, and the outer one
 * embeds the list's own text.
 */
package com.calnolia.swcommunity.beans;

import java.util.List;

public class DoorControlBeans {

    /**
     * Stays 0 until setCode runs, and no range is enforced, so any int is accepted.
     */
    private int code;
    /**
     * Null until setData is called; getData hands back this same reference, so changes made
     * through it show up in the bean.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Returns null when setData was never called or was given null, so callers need a null check
     * before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list rather than a copy, so later edits to that list change this bean's
     * contents.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * An untouched bean prints as DoorControlBeans{code=0, data=null}; once a list is set, the
     * list's own toString supplies the data part.
     */
    @Override
    public String toString() {
        return "DoorControlBeans{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * One record in the list, declared static so it can be created without an outer
     * DoorControlBeans instance. The nine int fields start at 0, and the eighteen String fields
     * and the one Object field start at null.
     */
    public static class DataBean {

        private int rid;
        private int communityId;
        private int blockId;
        private String lockName;
        private String lockMac;
        private String lockSN;
        private String lockType;
        private String lockCom;
        private String lockKey;
        private String lockPosition;
        /**
         * Typed as Object, so any value type can be stored; readers must cast it themselves, and
         * toString prints it through its own toString.
         */
        private Object lastConnectTime;
        /**
         * An int flag with no checked values, so it reads 0 until setResetFlag runs.
         */
        private int resetFlag;
        private String creDate;
        /**
         * Kept as a String, not a boolean, so whatever text is set is stored unchanged and null is
         * possible.
         */
        private String isLiftConnect;
        private String loginid;
        private String logintoken;
        private String lockSize;
        private String lockMode;
        private String callDirect;
        private String category;
        /**
         * These five int fields start with a capital letter, but their accessors still follow the
         * usual get/set naming, and toString labels them with the capitalized field names.
         */
        private int Opendly;
        private int PwdAuth;
        private int CodeAuth;
        private int CardAuth;
        private int CardPwdAuth;
        /**
         * Stored as free text, with no set of allowed values enforced here.
         */
        private String connectStatus;
        /**
         * Held as a String, so any text, including non-numeric text, is accepted and returned
         * unchanged.
         */
        private String doorNums;
        private String lockVersion;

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

        public int getBlockId() {
            return blockId;
        }

        public void setBlockId(int blockId) {
            this.blockId = blockId;
        }

        public String getLockName() {
            return lockName;
        }

        public void setLockName(String lockName) {
            this.lockName = lockName;
        }

        public String getLockMac() {
            return lockMac;
        }

        public void setLockMac(String lockMac) {
            this.lockMac = lockMac;
        }

        public String getLockSN() {
            return lockSN;
        }

        public void setLockSN(String lockSN) {
            this.lockSN = lockSN;
        }

        public String getLockType() {
            return lockType;
        }

        public void setLockType(String lockType) {
            this.lockType = lockType;
        }

        public String getLockCom() {
            return lockCom;
        }

        public void setLockCom(String lockCom) {
            this.lockCom = lockCom;
        }

        public String getLockKey() {
            return lockKey;
        }

        public void setLockKey(String lockKey) {
            this.lockKey = lockKey;
        }

        public String getLockPosition() {
            return lockPosition;
        }

        public void setLockPosition(String lockPosition) {
            this.lockPosition = lockPosition;
        }

        /**
         * Returns the raw Object with no conversion; for example, a stored Long comes back as that
         * Long, not as text.
         */
        public Object getLastConnectTime() {
            return lastConnectTime;
        }

        public void setLastConnectTime(Object lastConnectTime) {
            this.lastConnectTime = lastConnectTime;
        }

        public int getResetFlag() {
            return resetFlag;
        }

        public void setResetFlag(int resetFlag) {
            this.resetFlag = resetFlag;
        }

        public String getCreDate() {
            return creDate;
        }

        public void setCreDate(String creDate) {
            this.creDate = creDate;
        }

        public String getIsLiftConnect() {
            return isLiftConnect;
        }

        public void setIsLiftConnect(String isLiftConnect) {
            this.isLiftConnect = isLiftConnect;
        }

        public String getLoginid() {
            return loginid;
        }

        public void setLoginid(String loginid) {
            this.loginid = loginid;
        }

        public String getLogintoken() {
            return logintoken;
        }

        public void setLogintoken(String logintoken) {
            this.logintoken = logintoken;
        }

        public String getLockSize() {
            return lockSize;
        }

        public void setLockSize(String lockSize) {
            this.lockSize = lockSize;
        }

        public String getLockMode() {
            return lockMode;
        }

        public void setLockMode(String lockMode) {
            this.lockMode = lockMode;
        }

        public String getCallDirect() {
            return callDirect;
        }

        public void setCallDirect(String callDirect) {
            this.callDirect = callDirect;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Accessor for the capitalized Opendly field; the setter's parameter shadows the field, so
         * the setter writes through this.
         */
        public int getOpendly() {
            return Opendly;
        }

        public void setOpendly(int Opendly) {
            this.Opendly = Opendly;
        }

        public int getPwdAuth() {
            return PwdAuth;
        }

        public void setPwdAuth(int PwdAuth) {
            this.PwdAuth = PwdAuth;
        }

        public int getCodeAuth() {
            return CodeAuth;
        }

        public void setCodeAuth(int CodeAuth) {
            this.CodeAuth = CodeAuth;
        }

        public int getCardAuth() {
            return CardAuth;
        }

        public void setCardAuth(int CardAuth) {
            this.CardAuth = CardAuth;
        }

        public int getCardPwdAuth() {
            return CardPwdAuth;
        }

        public void setCardPwdAuth(int CardPwdAuth) {
            this.CardPwdAuth = CardPwdAuth;
        }

        public String getConnectStatus() {
            return connectStatus;
        }

        public void setConnectStatus(String connectStatus) {
            this.connectStatus = connectStatus;
        }

        public String getDoorNums() {
            return doorNums;
        }

        public void setDoorNums(String doorNums) {
            this.doorNums = doorNums;
        }

        public String getLockVersion() {
            return lockVersion;
        }

        public void setLockVersion(String lockVersion) {
            this.lockVersion = lockVersion;
        }

        /**
         * Each String field is wrapped in single quotes and each int or Object is printed bare, so
         * a null lockName shows as lockName='null' while a null lastConnectTime shows as
         * lastConnectTime=null.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "rid=" + rid +
                    ", communityId=" + communityId +
                    ", blockId=" + blockId +
                    ", lockName='" + lockName + '\'' +
                    ", lockMac='" + lockMac + '\'' +
                    ", lockSN='" + lockSN + '\'' +
                    ", lockType='" + lockType + '\'' +
                    ", lockCom='" + lockCom + '\'' +
                    ", lockKey='" + lockKey + '\'' +
                    ", lockPosition='" + lockPosition + '\'' +
                    ", lastConnectTime=" + lastConnectTime +
                    ", resetFlag=" + resetFlag +
                    ", creDate='" + creDate + '\'' +
                    ", isLiftConnect='" + isLiftConnect + '\'' +
                    ", loginid='" + loginid + '\'' +
                    ", logintoken='" + logintoken + '\'' +
                    ", lockSize='" + lockSize + '\'' +
                    ", lockMode='" + lockMode + '\'' +
                    ", callDirect='" + callDirect + '\'' +
                    ", category='" + category + '\'' +
                    ", Opendly=" + Opendly +
                    ", PwdAuth=" + PwdAuth +
                    ", CodeAuth=" + CodeAuth +
                    ", CardAuth=" + CardAuth +
                    ", CardPwdAuth=" + CardPwdAuth +
                    ", connectStatus='" + connectStatus + '\'' +
                    ", doorNums='" + doorNums + '\'' +
                    ", lockVersion='" + lockVersion + '\'' +
                    '}';
        }
    }
}
