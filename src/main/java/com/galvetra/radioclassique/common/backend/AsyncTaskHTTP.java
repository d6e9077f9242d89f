/*
 * Downloads a playlist document in the background, parses it into a PlayList and hands the outcome
 * to an OnDownloadCallback on the UI thread. doInBackground takes the URL as its first argument,
 * fetches the body as UTF-8 text and runs PlayListParser on it. In MODE_CURRENT_TRANSMISSION it
 * also fetches the current animator's photo. The hasFailed flag, set in the background, decides
 * between onDownload and onFailure in onPostExecute, so setAsyncTaskListener must be called before
 * the task finishes.
 */
package com.galvetra.radioclassique.common.backend;

import android.os.AsyncTask;
import android.util.Log;

import com.galvetra.radioclassique.common.model.PlayList;
import com.zalvetia.android.http.HttpEngine;
import com.zalvetia.android.http.handlers.ByteArrayHandler;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;

/**
 * This class is used to make HTTP Request
 *
 */
public class AsyncTaskHTTP extends AsyncTask<String, Integer, PlayList> {
    private static final String LOG_TAG = AsyncTaskHTTP.class.getName();

    public static final int MODE_CURRENT_TRANSMISSION = 0;
    public static final int MODE_ALL_PLAY_LIST = 1;

    private OnDownloadCallback onDownloadCallback;

    private boolean hasFailed = false;
    /**
     * Any value other than MODE_CURRENT_TRANSMISSION skips the photo request.
     */
    private int mode;

    public AsyncTaskHTTP(int mode) {
        this.mode = mode;
    }

    protected PlayList doInBackground(String... strings) {
        PlayList result = null;
        String xml;
        HttpEngine mHttpEngine;

        try {
            Log.d("AsyncTaskHTTP", "url " + strings[0]);

            mHttpEngine = new HttpEngine(false);
            byte[] responseXml = mHttpEngine.execute(new HttpGet(strings[0]), new ByteArrayHandler());
            xml = new String(responseXml, "UTF-8");

            Log.d("AsyncTaskHTTP", "xml " + xml);

            PlayListParser playListParser = new PlayListParser();

            result = playListParser.getPlayList(xml);

            // A null parse result counts as a failure.
            if (result == null) {
                hasFailed = true;
            } else {
                if (this.mode == MODE_CURRENT_TRANSMISSION) {
                    // The photo URL is the playlist's base url, then a slash, then the animator's
                    // photo path. A missing transmission or animator throws NullPointerException,
                    // which is caught below.
                    String getPhotoUrl = result.getUrl() + "/" + result.getCurrentTransmission().getAnimator().getUrlPhoto();
                    mHttpEngine = new HttpEngine(false);
                    byte[] bitmap = mHttpEngine.execute(new HttpGet(getPhotoUrl), new ByteArrayHandler());
                }
                hasFailed = false;
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, strings[0] + " " + e.getMessage());
            hasFailed = true;
        } catch (NullPointerException e) { //not in xml
            Log.e(LOG_TAG, strings[0] + " " + e.getMessage());
            hasFailed = true;
        }

        return result;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onPostExecute(PlayList result) {
        super.onPostExecute(result);

        if (!hasFailed) {
            onDownloadCallback.onDownload(result);
        } else {
            onDownloadCallback.onFailure();
        }
    }

    public void setAsyncTaskListener(OnDownloadCallback listener) {
        this.onDownloadCallback = listener;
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
