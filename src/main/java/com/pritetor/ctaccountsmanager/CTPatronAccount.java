package com.pritetor.ctaccountsmanager;

/**
 * A patron account as answered by the web service and stored on the device. The password is kept
 * so the account can be checked again and its items fetched.
 */
public class CTPatronAccount {
    public String name;
    public String barcode;
    public String expirationDate;
    public String homeLibrary;
    public double totalFines;
    public String password;
}
