package com.pritetor.ctaccountsmanager;

/**
 * One bill owed by a patron.
 */
public class CTBillItem {
    public String recordId;
    public String title;
    public double amount;
}
