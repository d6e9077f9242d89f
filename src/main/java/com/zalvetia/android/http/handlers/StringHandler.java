/*
 * Reads the whole response body into a String once checkStatusLine has accepted a status of
 * exactly 200. EntityUtils decodes with the entity's declared charset and falls back to ISO-8859-1
 * when none is given.
 */
package com.zalvetia.android.http.handlers;

import com.zalvetia.android.http.ResponseHandler;
import com.zalvetia.android.http.utils.NetworkUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class StringHandler implements ResponseHandler<Void, String> {

    @Override
    public String handleResponse(HttpResponse response, Void cancellationSignal) throws IOException {
        NetworkUtils.checkStatusLine(response);
        return EntityUtils.toString(response.getEntity());
    }

}
