/*
 * Renders HTTP requests, responses and throwables as text: the first two give only the request or
 * status line, and the third gives the full stack trace.
 */
package com.zalvetia.android.http;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * One-line texts of requests and responses, and stack traces, for the logger and the sniffer.
 */
class Utils {

    /**
     * The request line, e.g. "GET http://host/path HTTP/1.1".
     */
    static String toString(HttpRequest httpRequest) {
        return httpRequest.getRequestLine().toString();
    }

    /**
     * The status line, e.g. "HTTP/1.1 200 OK".
     */
    static String toString(HttpResponse httpResponse) {
        return httpResponse.getStatusLine().toString();
    }

    static String toString(Throwable throwable) {
        // The trace is printed through a PrintWriter into this in-memory buffer, whose text is
        // returned.
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
