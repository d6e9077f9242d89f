/*
 * Builds requests without a body by encoding everything into the URI. Paths are appended to the
 * base URI, then each param becomes an encoded query parameter, so param("q", "a b") adds q=a%20b.
 * Headers are copied onto the request the subclass creates.
 */
package com.zalvetia.android.http.builders;

import android.net.Uri;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

abstract class HttpUriRequestBuilder<B extends HttpUriRequestBuilder, R extends HttpUriRequest> extends HttpRequestBuilder<B, R> {

    @Override
    public R build() {
        Uri.Builder uriBuilder = uri == null ? new Uri.Builder() : uri.buildUpon();
        for (String path : paths) {
            uriBuilder.appendPath(path);
        }
        for (NameValuePair param : params) {
            uriBuilder.appendQueryParameter(param.getName(), param.getValue());
        }
        R result = createHttpUriRequest(uriBuilder.build().toString());
        for (Header header : headers) {
            result.addHeader(header);
        }
        return result;
    }

    protected abstract R createHttpUriRequest(String uri);

}
