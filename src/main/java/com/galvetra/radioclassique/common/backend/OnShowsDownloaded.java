/*
 * Callback for a show list download: the shows on success, or onError.
 */
package com.galvetra.radioclassique.common.backend;

import com.galvetra.radioclassique.common.model.Show;

import java.util.ArrayList;

public interface OnShowsDownloaded {
    void onDownloadedOk(ArrayList<Show> show);
    void onError();
}
