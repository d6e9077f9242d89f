package com.zalvetia.android.http;

import android.os.SystemClock;

import java.util.Random;

/**
 * Injects simulated request failures. Right after a failure the chance of another one drops, then
 * climbs back to failureProbability over FAIL_DELAY ms.
 */
class FailureCalculator {
    private final Random random = new Random(System.currentTimeMillis());
    private float failureProbability;
    private long lastRequestTime;
    private float probability;

    private static final long FAIL_DELAY = 1000L;
    private static final float MIN_PROBABILITY = 0.0001f;

    public FailureCalculator(float failureProbability) {
        setFailureProbability(failureProbability);
    }

    public FailureCalculator() {
        this(0f);
    }

    /**
     * Returns the current probability of request failure.
     *
     * @return The current probability of request failure.
     */
    public synchronized float getFailureProbability() {
        return failureProbability;
    }

    /**
     * Sets the probability of request failure.
     *
     * @param failureProbability The probability of request failure.
     */
    public synchronized void setFailureProbability(float failureProbability) {
        if ((failureProbability < 0f) || (failureProbability > 1f)) {
            throw new IllegalArgumentException("failure probability should be a float value between 0.0 and 1.0");
        }

        this.failureProbability = failureProbability;
        this.probability = failureProbability;
        this.lastRequestTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns true if an IOException exception can be thrown, otherwise returns false.
     *
     * @return True if an IOException exception can be thrown, otherwise returns false.
     */
    public synchronized boolean shouldFail() {
        // Below MIN_PROBABILITY no random draw is made and lastRequestTime is left unchanged.
        if (failureProbability < FailureCalculator.MIN_PROBABILITY) {
            return false;
        }

        long elapsedTime = SystemClock.uptimeMillis() - lastRequestTime;
        lastRequestTime = SystemClock.uptimeMillis();

        // A gap longer than FAIL_DELAY since the last call restores the full failure probability.
        if (elapsedTime > FailureCalculator.FAIL_DELAY) {
            this.probability = failureProbability;
        } else {
            if (probability < failureProbability) {
                // Recovery is linear in elapsed time. With failureProbability 0.1, probability
                // 0.01 and 500 ms elapsed: 0.01 + 0.09 * 500 / 1000 = 0.055.
                this.probability += (failureProbability - probability) * elapsedTime / FailureCalculator.FAIL_DELAY;
            }

            this.probability = Math.min(probability, failureProbability);
        }

        boolean shouldFail = random.nextFloat() < probability;

        if (shouldFail) {
            // Each failure scales the next chance by failureProbability, e.g. 0.1 becomes 0.01, so
            // back-to-back failures are rare.
            this.probability *= failureProbability;
        }

        return shouldFail;
    }
}
