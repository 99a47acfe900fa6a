/*
 * Stand-in for Play Services' Feature (a device service): a named, versioned
 * feature that a call needs.
 */
package com.google.android.gms.common;

public class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
