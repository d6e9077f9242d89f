/*
 * Fetches the FM frequency list over HTTP on a worker thread and hands it to a listener on the UI
 * thread. doInBackground downloads the body and parses it with Gson, and any failure becomes null.
 * onPostExecute then calls onDownload for a list or onFailure for null. The listener must be set
 * with setAsyncTaskListener before the task finishes, since it is called without a null check.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;
import android.util.Log;

import com.galvetra.radioclassique.common.model.Frequence;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvetia.android.http.HttpEngine;
import com.zalvetia.android.http.handlers.ByteArrayHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the JSON list of FM frequencies.
 */
public class AsyncTaskHTTPFrequencies extends AsyncTask<Void, Integer, ArrayList<Frequence>> {
    private static final String LOG_TAG = AsyncTaskHTTPFrequencies.class.getName();

    private OnFrequenciesDownloaded callback;
    private String url;

    public AsyncTaskHTTPFrequencies(String url) {
        this.url = url;
    }

    @Override
    protected ArrayList<Frequence> doInBackground(Void... voids) {
        try {
            HttpGet request = new HttpGet(url);
            // The body bytes are always decoded as UTF-8, whatever charset the response declares.
            String json = new String(new HttpEngine(false).execute(request, new ByteArrayHandler()), "UTF-8");
            // The anonymous TypeToken subclass keeps the element type Frequence at run time, which
            // a plain ArrayList.class would lose to erasure.
            return new Gson().fromJson(json, new TypeToken<ArrayList<Frequence>>() {}.getType());
        } catch (IOException | JsonParseException e) {
            Log.e(LOG_TAG, url + " " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Frequence> result) {
        // A null result is a failed download or an unreadable answer.
        if (result != null) {
            callback.onDownload(result);
        } else {
            callback.onFailure();
        }
    }

    public void setAsyncTaskListener(OnFrequenciesDownloaded listener) {
        this.callback = listener;
    }
}
