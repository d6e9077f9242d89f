/*
 * Tracks whether any of the app's activities is started by counting onActivityStarted and
 * onActivityStopped calls. It tells a ForegroundListener when the count moves between zero and
 * nonzero. Example: A starts (1), B starts (2), A stops (1, still foreground), B stops (0,
 * background reported), the next start (1, foreground reported).
 */
package com.galvetra.radioclassique.phone;

import android.app.Activity;
import android.util.Log;

public class ApplicationManager {
    public static final String TAG = "ApplicationManager";
    private static ApplicationManager instance;

    /**
     * Starts false, so the first activity start does not report a foreground transition.
     */
    private boolean wasInBackground;

    /*
     * Surveillance de la pile de retour d'activité pour déterminer si l'application
     * est en cours d'exécution
     */
    private int stateCounter;

    public static ApplicationManager getInstance(){
        if (instance == null) {
            instance = new ApplicationManager();
        }

        return instance;
    }

    public boolean isForeground(){
        return !isBackground();
    }

    public boolean isBackground(){
        // Also true before any activity has started.
        return stateCounter == 0;
    }

    public void onActivityStarted(Activity activity, ForegroundListener listener) {
        stateCounter++;
        if (wasInBackground){
            Log.i(TAG, "went foreground");
            wasInBackground = false;
            try {
                // Listener exceptions are logged and caught, so they do not reach the lifecycle
                // caller.
                listener.onBecameForeground();
             } catch (Exception e) {
                 Log.e(TAG, "Listener threw exception!", e);
            }
        } else {
            Log.d(TAG, "still foreground");
        }
    }

    public void onActivityStopped(Activity activity, ForegroundListener listener) {
        stateCounter--;

        // During a configuration change the count drops, but no background event fires and
        // wasInBackground is left unchanged. The recreated activity's start then only logs.
        if (!activity.isChangingConfigurations()) {
            if (isBackground()) {
                Log.i(TAG, "went background");
                wasInBackground = true;

                try {
                    listener.onBecameBackground();
                } catch (Exception e) {
                    Log.e(TAG, "Listener threw exception!", e);
                }
            } else {
                Log.d(TAG, "still foreground");
            }
        } else {
            Log.d(TAG, "isChangingConfigurations");
        }
    }

    public interface ForegroundListener {
        void onBecameForeground();
        void onBecameBackground();
    }
}
