package com.pritetor.ctsearchmanager;

/**
 * One catalog record as the catalog service answers it; coverImage is "" when there is no cover
 * and link is set for digital items.
 */
public class CTSearchResult {
    public String recordId;
    public String title;
    public String author;
    public String publisher;
    public String material;
    public String coverImage;
    public boolean isDigital;
    public String link;
}
