package com.galvetra.radioclassique.common.backend;

import com.galvetra.radioclassique.common.model.Podcast;

import java.util.ArrayList;

/**
 * Podcast download are done in another thread
 * Get the response with this callback
 *
 */
public interface OnPodcastsDownloadCallback {
	/**
	 * AsyncTaskHttpPodcast also calls onFailure when the list comes back empty.
	 */
	void onDownload(ArrayList<Podcast> result);
	void onFailure();
}
