/*
 * A mutable record of a uuId with a limit and a used count. Each value is exposed both as a public
 * field and through a matching getter and setter, so either route reads or changes the same value.
 */
package com.melbebex.www.jcprintersdk.bean;

public class PrintingHistoryData {
    public String uuId;
    public int limitNumber;
    public int alreadyUsedNumberl;
    public String getUuId() {
        return uuId;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public int getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(int limitNumber) {
        this.limitNumber = limitNumber;
    }

    public int getAlreadyUsedNumberl() {
        return alreadyUsedNumberl;
    }

    public void setAlreadyUsedNumberl(int alreadyUsedNumberl) {
        this.alreadyUsedNumberl = alreadyUsedNumberl;
    }
}
