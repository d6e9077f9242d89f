/*
 * Builds GET requests; params go into the URI query string, not a body.
 */
package com.zalvetia.android.http.builders;

import org.apache.http.client.methods.HttpGet;

public class HttpGetBuilder extends HttpUriRequestBuilder<HttpGetBuilder, HttpGet> {

    @Override
    protected HttpGet createHttpUriRequest(String uri) {
        return new HttpGet(uri);
    }

}
