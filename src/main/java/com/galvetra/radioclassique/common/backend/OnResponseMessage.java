package com.galvetra.radioclassique.common.backend;

/**
 * Return the result about message sending to our server
 *
 */
public interface OnResponseMessage {
    /**
     * status is true only for a server status of "valid"; response carries the server's message in
     * both cases, and is empty when no reply could be read.
     */
    void onResponse(boolean status, String response);
}
