package com.pritetor.cteventsmanager;

/**
 * One library event. date and time are display text; iCalStart and iCalEnd are yyyyMMdd'T'HHmmss
 * (iCalEnd may be empty).
 */
public class CTEvent {
    public String title;
    public String summary;
    public String date;
    public String time;
    public String library;
    public String location;
    public String link;
    public boolean allowsSignup;
    public String iCalStart;
    public String iCalEnd;
}
