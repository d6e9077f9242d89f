/*
 * Fetches the show list over HTTP on a worker thread and reports to a listener on the UI thread.
 * The body is decoded as UTF-8 and parsed by Gson into a list of Show. I/O and parse errors are
 * logged with the URL and turned into null, which onPostExecute sends to onError, while a list
 * goes to onDownloadedOk. setAsyncTaskListener must run before the task finishes, because the
 * callback is used without a null check.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;
import android.util.Log;

import com.galvetra.radioclassique.common.model.Show;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalvetia.android.http.HttpEngine;
import com.zalvetia.android.http.handlers.ByteArrayHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * Downloads the JSON list of shows.
 */
public class AsyncTaskHTTPShows extends AsyncTask<Void, Integer, ArrayList<Show>> {
    private static final String LOG_TAG = AsyncTaskHTTPShows.class.getName();

    private OnShowsDownloaded callback;
    private String url;

    public AsyncTaskHTTPShows(String url) {
        this.url = url;
    }

    @Override
    protected ArrayList<Show> doInBackground(Void... voids) {
        try {
            HttpGet request = new HttpGet(url);
            String json = new String(new HttpEngine(false).execute(request, new ByteArrayHandler()), "UTF-8");
            // The TypeToken subclass carries the generic type ArrayList<Show> past erasure, so
            // Gson builds Show elements.
            return new Gson().fromJson(json, new TypeToken<ArrayList<Show>>() {}.getType());
        } catch (IOException | JsonParseException e) {
            Log.e(LOG_TAG, url + " " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Show> result) {
        // A null result is a failed download or an unreadable answer.
        if (result != null) {
            callback.onDownloadedOk(result);
        } else {
            callback.onError();
        }
    }

    public void setAsyncTaskListener(OnShowsDownloaded listener) {
        this.callback = listener;
    }
}
