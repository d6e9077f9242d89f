/*
 * Callback for a search download: the results on success, or onError.
 */
package com.galvetra.radioclassique.common.backend;

import com.galvetra.radioclassique.common.model.SearchResult;

import java.util.ArrayList;

public interface OnSearchResultDownloaded {
    void onDownloadedOk(ArrayList<SearchResult> searchResults);
    void onError();
}
