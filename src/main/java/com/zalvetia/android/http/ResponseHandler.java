package com.zalvetia.android.http;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * HttpEngine consumes whatever response entity remains after handleResponse returns, so a handler
 * need not drain the body itself.
 */
public interface ResponseHandler<Input, Output> {
    /**
     * Processes an {@link org.apache.http.HttpResponse HttpResponse} and returns some value
     * based on the content in the HttpResponse. The effect of this method on the
     * response body is implementation dependent.
     *
     * @param httpResponse The response to handle
     * @param input        The input value
     * @return The output value
     * @throws java.io.IOException
     * @throws ResponseHandlerException
     * @throws HttpStatusException
     */
    public Output handleResponse(HttpResponse httpResponse, Input input) throws IOException, ResponseHandlerException, HttpStatusException;
}
