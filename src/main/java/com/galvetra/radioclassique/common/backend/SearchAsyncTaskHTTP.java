/*
 * Fetches a search URL on a background thread, decodes the body as UTF-8, parses it with
 * SearchResultParser, and reports the list to a callback on the UI thread. doInBackground records
 * the outcome in hasFailed, and onPostExecute reads it to choose onDownloadedOk or onError. A null
 * or empty result counts as failure. setAsyncTaskListener must be called before execute, because
 * onPostExecute calls the callback without checking it.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;
import android.util.Log;

import com.galvetra.radioclassique.common.model.SearchResult;
import com.zalvetia.android.http.HttpEngine;
import com.zalvetia.android.http.handlers.ByteArrayHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

public class SearchAsyncTaskHTTP extends AsyncTask<String, Integer, ArrayList<SearchResult>> {

    public static final int MODE_CURRENT_TRANSMISSION = 0;
    public static final int MODE_ALL_PLAY_LIST = 1;
    private static final String LOG_TAG = AsyncTaskHTTP.class.getName();
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the second only after
     * the first has returned.
     */
    private boolean hasFailed = false;

    private OnSearchResultDownloaded onDownloadCallback;

    @Override
    protected ArrayList<SearchResult> doInBackground(String... url) {

        ArrayList<SearchResult> searchResult = new ArrayList<SearchResult>();
        try {
            HttpEngine httpEngine = new HttpEngine(false);
            String response = new String(httpEngine.execute(new HttpGet(url[0]), new ByteArrayHandler()), "UTF-8");
            searchResult = new SearchResultParser().getSearchResult(response);
            // The parser returns null on any parse error; both that and an empty list trigger
            // onError.
            if (searchResult == null || searchResult.size() == 0){
                hasFailed = true;
            }
            else
                hasFailed = false;
        } catch (IOException e) {
            Log.e(LOG_TAG, url[0] + " " + e.getMessage());
            hasFailed = true;
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, url[0] + " " + e.getMessage());
            hasFailed = true;
        }

        return searchResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ArrayList<SearchResult> result) {
        super.onPostExecute(result);

        if (!hasFailed)
            onDownloadCallback.onDownloadedOk(result);
        else
            onDownloadCallback.onError();
    }

    public void setAsyncTaskListener(OnSearchResultDownloaded callback) {
        this.onDownloadCallback = callback;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
