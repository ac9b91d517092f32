package com.pritetor.ctaccountsmanager;

/**
 * One item a patron has on hold (reserve).
 */
public class CTHoldItem {
    public String recordId;
    public String title;
    public String status;
    public boolean isReady;
    public boolean isFrozen;
}
