/*
 * The base type for errors found while handling a response; because it extends IOException, these
 * errors go through the same catch paths as network failures.
 */
package com.zalvetia.android.http;

import java.io.IOException;

public class ResponseHandlerException extends IOException {
    public ResponseHandlerException() {
    }

    public ResponseHandlerException(String message) {
        super(message);
    }

    public ResponseHandlerException(Throwable throwable) {
        this.initCause(throwable);
    }

    public ResponseHandlerException(String detailMessage, Throwable throwable) {
        super(detailMessage);
        this.initCause(throwable);
    }
}
