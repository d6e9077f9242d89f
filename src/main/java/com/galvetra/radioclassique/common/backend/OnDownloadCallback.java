/*
 * Receives the outcome of AsyncTaskHTTP on the UI thread: the parsed PlayList, or onFailure.
 */
package com.galvetra.radioclassique.common.backend;

import com.galvetra.radioclassique.common.model.PlayList;

public interface OnDownloadCallback {
	void onDownload(PlayList result);
	void onFailure();
}
