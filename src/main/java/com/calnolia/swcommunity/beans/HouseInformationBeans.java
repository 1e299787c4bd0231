/*
 * Declares only an empty nested CarsBean class with no fields or methods.
 */
package com.calnolia.swcommunity.beans;

/**
 * 房屋信息（只用作类型）
 */
public class HouseInformationBeans {

    public static class CarsBean {
    }
}
