/*
 * Builds a 60-frame splash animation from drawables named by index and plays it on an ImageView
 * with a Handler runnable that posts itself again after each tick. createSplashAnim resolves each
 * frame name to a resource id and wraps the list in a FramesSequenceAnimation. start() posts the
 * runnable, which shows one frame per tick and calls stop() after the last frame; stop() then
 * notifies the callback. The runnable, start() and stop() share the mShouldRun and mIsRunning
 * flags, which end the loop and keep a second loop from being posted.
 */
package com.galvetra.radioclassique.common.helpers;

import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class SplashAnimationsControl {
    private static SplashAnimationsControl instance = new SplashAnimationsControl();
    private final int COUNT_FRAME = 60;
    /**
     * Replaced by each createSplashAnim call; each returned animation keeps the list it was built
     * with.
     */
    private ArrayList<Integer> mSplashAnimFrames;

    public static SplashAnimationsControl getInstance() {
        return instance;
    }

    private SplashAnimationsControl() {
    }

    public FramesSequenceAnimation createSplashAnim(ImageView splashAnimImageView) {
        mSplashAnimFrames = new ArrayList<>();
        for (int i = 0; i < COUNT_FRAME; i++) {
            // Zero-padded to five digits, so frame 0 is "intro_00000" and frame 59 is
            // "intro_00059".
            String frameName = String.format("intro_%05d", i);
            // getIdentifier returns 0 when no drawable has that name, so a missing frame is still
            // added, as id 0.
            int resourceID = splashAnimImageView.getContext().getResources().getIdentifier(frameName, "drawable", splashAnimImageView.getContext().getPackageName());
            mSplashAnimFrames.add(resourceID);
        }
        FramesSequenceAnimation frameSequenceAnimation = new FramesSequenceAnimation(splashAnimImageView, mSplashAnimFrames);
        return frameSequenceAnimation;
    }

    public class FramesSequenceAnimation {

        private int mIndex;
        private boolean mShouldRun;
        private boolean mIsRunning;
        private SoftReference<ImageView> mSoftReferenceImageView;
        private ArrayList<Integer> mFrames;
        private Handler mHandler = new Handler();
        private int mDelayMillis;
        private OnSplashAnimationCallback onSplashAnimationCallback;

        /**
         * @param imageView      - where to play animation
         * @param drawableFrames - the array of drawables' id
         */
        public FramesSequenceAnimation(ImageView imageView, ArrayList<Integer> drawableFrames) {
            mFrames = drawableFrames;
            // Starts one before the first frame so the first getNext() returns frame 0.
            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<>(imageView);
            mShouldRun = false;
            mIsRunning = false;
            mDelayMillis = 10; // delay between frames in milliseconds
        }

        public void setAsyncTaskListener(OnSplashAnimationCallback callback) {
            onSplashAnimationCallback = callback;
        }

        /**
         * The caller must first check that mIndex < mFrames.size() - 1, as the runnable does.
         */
        private int getNext() {
            mIndex++;
            return mFrames.get(mIndex);
        }


        public synchronized void start() {
            mShouldRun = true;
            // A loop that is already posted reads mShouldRun on its next tick, so here only the
            // flag is set.
            if (mIsRunning) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    final ImageView imageView = mSoftReferenceImageView.get();
                    if (!mShouldRun || imageView == null) {
                        mIsRunning = false;
                        return;
                    }
                    mIsRunning = true;

                    int resourceId = 0;
                    try {
                        // While the view is hidden the frame does not advance, but the runnable
                        // still posts itself every mDelayMillis.
                        if (imageView.isShown()) {
                            if (mIndex < mFrames.size() - 1) {
                                resourceId = getNext();
                                imageView.setBackgroundResource(resourceId);
                            } else {
                                // After stop(), the post below runs the runnable once more; it
                                // sees mShouldRun false, clears mIsRunning and ends the loop.
                                stop();
                            }
                        }
                        mHandler.postDelayed(this, mDelayMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };

            mHandler.post(runnable);
        }

        public synchronized void stop() {
            mShouldRun = false;
            // Called unconditionally, so setAsyncTaskListener must be called before the last frame
            // is reached.
            onSplashAnimationCallback.onFinishedSplashAnimation();
        }
    }
}
