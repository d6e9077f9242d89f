/*
 * An IOException, by way of ResponseHandlerException, that carries an HTTP status code and reason
 * phrase; its message reads, for example, "HTTP 404: Not Found".
 */
package com.zalvetia.android.http;

import org.apache.http.StatusLine;

public class HttpStatusException extends ResponseHandlerException {
    protected final int statusCode;
    protected final String reasonPhrase;

    public HttpStatusException(int statusCode, String reasonPhrase) {
        super(String.format("HTTP %d: %s", statusCode, reasonPhrase));
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public HttpStatusException(StatusLine statusLine) {
        // A null status line throws NullPointerException here.
        this(statusLine.getStatusCode(), statusLine.getReasonPhrase());
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
