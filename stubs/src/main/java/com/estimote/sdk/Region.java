// Stand-in for Estimote SDK's Region; plain, keeps nothing (no beacon scanning here).
package com.estimote.sdk;

public class Region {

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
    }
}
