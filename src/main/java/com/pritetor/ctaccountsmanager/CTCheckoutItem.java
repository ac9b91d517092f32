package com.pritetor.ctaccountsmanager;

/**
 * One item a patron has checked out; status carries the due date text.
 */
public class CTCheckoutItem {
    public String recordId;
    public String title;
    public String status;
    public boolean isOverdue;
}
