/*
 * Returns the whole response body as raw bytes. Before reading, checkStatusLine throws
 * HttpStatusException for any status other than 200, so even 201 or 204 fail.
 */
package com.zalvetia.android.http.handlers;

import com.zalvetia.android.http.ResponseHandler;
import com.zalvetia.android.http.utils.NetworkUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ByteArrayHandler implements ResponseHandler<Void, byte[]> {

    @Override
    public byte[] handleResponse(HttpResponse response, Void cancellationSignal) throws IOException {
        NetworkUtils.checkStatusLine(response);
        return EntityUtils.toByteArray(response.getEntity());
    }

}
