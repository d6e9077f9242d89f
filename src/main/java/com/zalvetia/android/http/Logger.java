/*
 * Gathers the log lines of one request under that request's id. When debug logging is on for the
 * tag, each line goes straight to Log.d. When only error logging is on, lines are kept in a buffer
 * and written as a single Log.e entry at onFinally, and only if onFailure was called. onStart must
 * run before onFinally for the timing to be correct.
 */
package com.zalvetia.android.http;

import android.os.SystemClock;
import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

class Logger {
    private static final String LOG_REQUEST_HEADER = "--------------- REQUEST ----------------";
    private static final String LOG_RESPONSE_HEADER = "--------------- RESPONSE ---------------";
    private static final String LOG_FAILURE_HEADER = "--------------- FAILURE ----------------";

    private final String id;

    private StringBuilder builder = new StringBuilder();
    private boolean success = true;
    private long requestStartTime;

    public Logger(String id) {
        this.id = id;
    }

    private void print(String message) {
        // If even error logging is off for the tag, messages are dropped.
        if (Log.isLoggable(HttpEngine.TAG, Log.ERROR)) {
            if (Log.isLoggable(HttpEngine.TAG, Log.DEBUG)) {
                Log.d(HttpEngine.TAG, message);
            } else {
                builder.append(message).append("\n");
            }
        }
    }

    public void onStart() {
        this.requestStartTime = SystemClock.uptimeMillis();
    }

    public void onFinally() {
        // With debug on, these lines were already printed one by one, so they are not written
        // again.
        if (!success && !Log.isLoggable(HttpEngine.TAG, Log.DEBUG)) {
            Log.e(HttpEngine.TAG, builder.toString());
        }

        // Uptime does not advance during deep sleep, so this measures only time while the device
        // is awake.
        long dt = SystemClock.uptimeMillis() - requestStartTime;

        print(String.format("%s: request executed in %d ms", id, dt));
    }

    public void onFailure(Throwable throwable) {
        success = false;
        print(LOG_FAILURE_HEADER);
        print(String.format("%s: %s", id, Utils.toString(throwable)));
    }

    public void onRequest(HttpRequest httpRequest) {
        print(LOG_REQUEST_HEADER);
        print(Utils.toString(httpRequest));
    }

    public void onResponse(HttpResponse httpResponse) {
        print(LOG_RESPONSE_HEADER);
        print(Utils.toString(httpResponse));
    }
}
