/*
 * Builds requests that carry a body, such as POST, where params go into the body rather than the
 * URI. The URI comes from the base uri plus appended paths, and headers are copied onto the
 * request that the subclass creates. If any file or data attachment was added, the body is
 * multipart: params become UTF-8 text parts, followed by files and then stream blobs. Otherwise
 * params are URL-encoded as a form. reset clears the attachments as well as the base builder
 * state.
 */
package com.zalvetia.android.http.builders;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

abstract class HttpEntityEnclosingRequestBuilder<B extends HttpEntityEnclosingRequestBuilder, R extends HttpEntityEnclosingRequest> extends HttpRequestBuilder<B, R> {

    /**
     * Attachments are keyed by part name, so a second call with the same key replaces the earlier
     * entry. HashMap iteration means parts are not added in call order.
     */
    protected final Map<String, FileBody> files = new HashMap<String, FileBody>();
    protected final Map<String, InputStreamBody> blobs = new HashMap<String, InputStreamBody>();

    @Override
    public B reset() {
        files.clear();
        blobs.clear();
        return super.reset();
    }

    public B file(String key, File value, String mimeType) {
        files.put(key, new FileBody(value, mimeType));
        return (B) this;
    }

    /**
     * Uses the key as the part's file name, so data("photo", in, "image/png") sends a part named
     * photo with file name photo.
     */
    public B data(String key, InputStream inputStream, String mimeType) {
        return data(key, key, inputStream, mimeType);
    }

    public B data(String key, String fileName, InputStream inputStream, String mimeType) {
        blobs.put(key, new InputStreamBody(inputStream, mimeType, fileName));
        return (B) this;
    }

    public B data(String key, byte[] data, String mimeType) {
        return data(key, key, data, mimeType);
    }

    /**
     * The array is wrapped in a ByteArrayInputStream and stored as a stream blob, so byte data and
     * stream data take the same path in build.
     */
    public B data(String key, String fileName, byte[] data, String mimeType) {
        return data(key, fileName, new ByteArrayInputStream(data), mimeType);
    }

    @Override
    public R build() {
        // With no uri set, an empty Uri.Builder is used, so the request URI holds only the
        // appended path segments, with no scheme or host.
        Uri.Builder uriBuilder = uri == null ? new Uri.Builder() : uri.buildUpon();
        for (String path : paths) {
            uriBuilder.appendPath(path);
        }
        R result = createHttpEntityEnclosingRequest(uriBuilder.build().toString());
        for (Header header : headers) {
            result.addHeader(header);
        }
        try {
            // One file or blob is enough to switch to multipart; params then travel as text parts
            // instead of form fields.
            if (files.size() > 0 || blobs.size() > 0) {
                MultipartEntity entity = new MultipartEntity();
                for (NameValuePair param : params) {
                    entity.addPart(param.getName(), new StringBody(param.getValue(), Charset.forName(DEFAULT_CHARSET)));
                }
                for (Map.Entry<String, FileBody> attach : files.entrySet()) {
                    FileBody body = attach.getValue();
                    entity.addPart(attach.getKey(), body);
                }
                for (Map.Entry<String, InputStreamBody> attach : blobs.entrySet()) {
                    entity.addPart(attach.getKey(), (ContentBody) attach.getValue());
                }
                result.setEntity(entity);
            } else {
                // Without attachments, params become an application/x-www-form-urlencoded body; an
                // empty params list gives an empty body.
                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, DEFAULT_CHARSET);
                result.setEntity(urlEncodedFormEntity);
            }
        } catch (IllegalCharsetNameException e) {
            throw new InternalError(DEFAULT_CHARSET + " is not supported");
        } catch (UnsupportedEncodingException e) {
            throw new InternalError(DEFAULT_CHARSET + " is not supported");
        }
        return result;
    }

    protected abstract R createHttpEntityEnclosingRequest(String uri);

    protected static final String DEFAULT_CHARSET = "UTF-8";

}
