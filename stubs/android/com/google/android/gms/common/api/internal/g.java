/*
 * Stand-in for Play Services' call description (a device service, not served here), under the
 * short names the app uses: a is the call, handed the task that it completes; c the features it
 * needs; d its method key.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;

import java.util.function.Consumer;

public class g {
    public final Consumer<Object> a;
    public final Feature[] c;
    public final int d;

    g(Consumer<Object> a, Feature[] c, int d) {
        this.a = a;
        this.c = c;
        this.d = d;
    }

    public static class a {
        public Consumer<Object> a;
        public Feature[] c;
        public int d;

        public g a() {
            return new g(a, c, d);
        }
    }
}
