package com.zalvetia.android.http.builders;

import org.apache.http.client.methods.HttpPost;

/**
 * Params go into the query string, not into a request body.
 */
public class HttpPostBuilder extends HttpUriRequestBuilder<HttpPostBuilder, HttpPost> {

    @Override
    protected HttpPost createHttpUriRequest(String uri) {
        return new HttpPost(uri);
    }

}
