/*
 * Stand-in for the AAC decoder library's player callback (not served by any registry): only the
 * members PlayerControl's MultiPlayer reports through.
 */
package com.spoledge.aacdecoder;

public interface PlayerCallback {
    void playerStarted();

    void playerStopped(int perf);
}
