/*
 * Stand-in for the Facebook SDK (a social service needing a Facebook app id): it only keeps the
 * application context it is initialised with.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Null before sdkInitialize here; Facebook's SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
