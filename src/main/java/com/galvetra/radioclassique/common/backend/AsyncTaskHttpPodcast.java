/*
 * Fetches a JSON array of podcasts in the background and reports it through
 * OnPodcastsDownloadCallback. Each array element becomes a Podcast built from its id_emission,
 * stream, date, time and invite strings. onPostExecute calls onDownload only with a non-empty list
 * and calls onFailure otherwise, so an empty array and a failed request look the same to the
 * listener.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;

import com.galvetra.radioclassique.common.model.Podcast;
import com.zalvetia.android.http.HttpEngine;
import com.zalvetia.android.http.handlers.ByteArrayHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class make the HTTP call to get the podcasts
 */
public class AsyncTaskHttpPodcast extends AsyncTask<String, Integer, ArrayList<Podcast>> {
    private OnPodcastsDownloadCallback onDownloadCallback;

    @Override
    protected ArrayList<Podcast> doInBackground(String... strings) {
        // Starts empty and is always returned, never null, so an error only leaves fewer items.
        ArrayList<Podcast> result = new ArrayList<Podcast>();
        String xml;

        try {
            HttpEngine mHttpEngine = new HttpEngine(false);
            byte[] responseXml = mHttpEngine.execute(new HttpGet(strings[0]), new ByteArrayHandler());

            xml = new String(responseXml, "UTF-8");
            JSONArray array = new JSONArray(xml);

            for (int i = 0; i < array.length(); i++) {
                JSONObject podcastJSON = array.getJSONObject(i);

                // A missing key in element i throws JSONException and ends the loop, but podcasts
                // added for earlier elements are kept. For example, a failure at index 3 still
                // delivers elements 0 to 2.
                result.add(new Podcast(podcastJSON.getString("id_emission"), podcastJSON.getString("stream"), podcastJSON.getString("date"), podcastJSON.getString("time"), podcastJSON.getString("invite")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(
            final ArrayList<Podcast> result) {
        // doInBackground never returns null, so only the list size decides which callback runs.
        if (result != null && result.size() > 0) {
            onDownloadCallback.onDownload(result);
        } else {
            onDownloadCallback.onFailure();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    public void setAsyncTaskListener(OnPodcastsDownloadCallback listener) {
        this.onDownloadCallback = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
