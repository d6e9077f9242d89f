/*
 * Stand-in for the Crittercism crash reporting SDK (a reporting service, not served by any
 * registry): it sends nothing and records the app id it is started with.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {
    public static String appId;

    public static void initialize(Context context, String id) {
        appId = id;
    }
}
