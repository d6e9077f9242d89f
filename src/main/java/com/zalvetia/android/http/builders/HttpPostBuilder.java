package com.zalvetia.android.http.builders;

import org.apache.http.client.methods.HttpPost;

/**
 * Params go into the request body, as a form or, with attachments, as multipart.
 */
public class HttpPostBuilder extends HttpEntityEnclosingRequestBuilder<HttpPostBuilder, HttpPost> {

    @Override
    protected HttpPost createHttpEntityEnclosingRequest(String uri) {
        return new HttpPost(uri);
    }

}
