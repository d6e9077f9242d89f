/*
 * Sends a Message to the server as JSON in a background POST and reports the server's verdict
 * through OnResponseMessage. doInBackground serialises the message with Gson, posts it with JSON
 * Accept and Content-type headers, reads the whole reply body into a string and parses it as a
 * JSONObject. onPostExecute reads the status and message keys from that object on the UI thread.
 * The listener must be set before the task completes, because onPostExecute calls it without a
 * null check.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;

import com.galvetra.radioclassique.common.helpers.ShareHelper;
import com.galvetra.radioclassique.common.model.Message;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Take a HTTP message and send it to the server
 */
public class AsyncTaskHttpMessage extends AsyncTask<Void, Void, JSONObject> {

    private OnResponseMessage onResponseMessage;
    private Message message;
    private String URL;

    public AsyncTaskHttpMessage(String url, Message message) {
        URL = url;
        this.message = message;
    }

    public void setAsyncTaskListener(OnResponseMessage onResponseMessage) {
        this.onResponseMessage = onResponseMessage;
    }

    @Override
    protected JSONObject doInBackground(Void... v) {
        try {
            Gson gson = new Gson();
            // Gson turns the message's fields into a JSON object string, and that text becomes the
            // request body.
            String json = gson.toJson(this.message);

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(URL);
            StringEntity se = new StringEntity(json.toString());

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            long t = System.currentTimeMillis();
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();

            // With no body entity, control falls through to the null return.
            if(entity != null) {
                InputStream instream = entity.getContent();

                String result = ShareHelper.convertStreamToString(instream);
                instream.close();
                // The client is created for this call alone, so shutting down its connection
                // manager once the body has been read releases its connections.
                httpClient.getConnectionManager().shutdown();

                // The body must be a JSON object. An array or plain text throws JSONException,
                // which is caught below.
                return new JSONObject(result);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null after an I/O or JSON error or an empty body; onPostExecute then reports a failure.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        try {
            // Only status "valid" counts as success; any other status passes false with the
            // server's message. No reply, or one missing either key, passes false with no message.
            if (result.getString("status").equals("valid")) {
                onResponseMessage.onResponse(true, result.getString("message"));
            } else {
                onResponseMessage.onResponse(false, result.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onResponseMessage.onResponse(false, "");
        }
    }
}
