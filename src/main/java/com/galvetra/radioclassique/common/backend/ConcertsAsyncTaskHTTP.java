/*
 * Fetches the concert list with a GET that carries HTTP basic credentials, parses it with Gson on
 * a worker thread and reports to the listener on the UI thread. The constructor only stores the
 * username, password and URL, and they are combined when the task runs. A failed request or an
 * unparsable answer ends as null, which onPostExecute turns into onError, and a list goes to
 * onDownloadedOk. The listener must be set before the task finishes.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.galvetra.radioclassique.common.model.Concert;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvetia.android.http.HttpEngine;
import com.zalvetia.android.http.handlers.ByteArrayHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the JSON list of concerts, a web service behind HTTP basic authentication.
 */
public class ConcertsAsyncTaskHTTP extends AsyncTask<Void, Integer, ArrayList<Concert>> {
    private static final String LOG_TAG = ConcertsAsyncTaskHTTP.class.getName();

    private OnConcertsDownloaded callback;
    private String username;
    private String password;
    private String url;

    public ConcertsAsyncTaskHTTP(String username, String password, String url) {
        this.username = username;
        this.password = password;
        this.url = url;
    }

    @Override
    protected ArrayList<Concert> doInBackground(Void... voids) {
        try {
            HttpGet request = new HttpGet(url);
            String credentials = username + ":" + password;
            // NO_WRAP stops Base64 from adding line breaks, which a header value must not contain;
            // a username "user" and password "pw" become "user:pw" and then the header "Basic
            // dXNlcjpwdw==".
            request.setHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            String json = new String(new HttpEngine(false).execute(request, new ByteArrayHandler()), "UTF-8");
            // Only IOException and JsonParseException are caught below, so any other exception
            // from the request or parsing is not turned into null.
            return new Gson().fromJson(json, new TypeToken<ArrayList<Concert>>() {}.getType());
        } catch (IOException | JsonParseException e) {
            Log.e(LOG_TAG, url + " " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Concert> result) {
        // A null result is a failed download or an unreadable answer.
        if (result != null) {
            callback.onDownloadedOk(result);
        } else {
            callback.onError();
        }
    }

    public void setAsyncTaskListener(OnConcertsDownloaded listener) {
        this.callback = listener;
    }
}
