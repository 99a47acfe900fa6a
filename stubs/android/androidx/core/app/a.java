/*
 * Stand-in for androidx.core's permission request helper, under the short name the app calls.
 */
package androidx.core.app;

import android.app.Activity;

public final class a {
    public static void k(int requestCode, Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
