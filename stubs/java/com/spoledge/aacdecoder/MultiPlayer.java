/*
 * Stand-in for the AAC decoder library's MultiPlayer (a native decoder, not served by any
 * registry): it decodes nothing and only reports start and stop to its callback.
 */
package com.spoledge.aacdecoder;

public class MultiPlayer {
    private final PlayerCallback callback;
    private String url;

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(String url) {
        this.url = url;
        // Called at once here, not later from a decoder thread.
        callback.playerStarted();
    }

    public void stop() {
        if (url != null) {
            url = null;
            callback.playerStopped(0);
        }
    }
}
