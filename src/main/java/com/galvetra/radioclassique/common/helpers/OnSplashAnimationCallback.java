/*
 * Lets a listener learn when the splash animation has finished.
 */
package com.galvetra.radioclassique.common.helpers;

public interface OnSplashAnimationCallback {

    public void onFinishedSplashAnimation();

}
