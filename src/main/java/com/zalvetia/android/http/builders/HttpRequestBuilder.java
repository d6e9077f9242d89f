/*
 * Holds the state shared by the request builders: an optional base URI, path segments, params and
 * headers. Each setter returns the builder typed as B so calls can chain. Subclasses turn this
 * state into a request in build, and reset clears it so one builder can be reused.
 */
package com.zalvetia.android.http.builders;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

abstract class HttpRequestBuilder<B extends HttpRequestBuilder, R extends HttpRequest> {

    protected Uri uri = null;
    protected final List<String> paths = new ArrayList<String>();
    protected final List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected final List<Header> headers = new ArrayList<Header>();

    public B reset() {
        uri = null;
        paths.clear();
        params.clear();
        headers.clear();
        return (B) this;
    }

    public B uri(Uri uri) {
        this.uri = uri;
        return (B) this;
    }

    /**
     * Parses the string into an android Uri; paths added later are appended after its existing
     * path.
     */
    public B uri(String uri) {
        this.uri = Uri.parse(uri);
        return (B) this;
    }

    public B path(String... paths) {
        return path(Arrays.asList(paths));
    }

    public B path(Collection<? extends String> paths) {
        this.paths.addAll(paths);
        return (B) this;
    }

    public B param(String key, Object value) {
        return param(key, value, true);
    }

    /**
     * With allowNull true, a null value is kept and sent as the string "null" through
     * String.valueOf. With false, the pair is skipped entirely.
     */
    public B param(String key, Object value, boolean allowNull) {
        if (value != null || allowNull) {
            params.add(new BasicNameValuePair(key, String.valueOf(value)));
        }
        return (B) this;
    }

    public B header(String key, String value) {
        return header(new BasicHeader(key, value));
    }

    public B header(Header header) {
        headers.add(header);
        return (B) this;
    }

    public abstract R build();

}
