/*
 * Callback for a concert list download: the list on success, or onError.
 */
package com.galvetra.radioclassique.common.backend;

import com.galvetra.radioclassique.common.model.Concert;

import java.util.ArrayList;

public interface OnConcertsDownloaded {
    void onDownloadedOk(ArrayList<Concert> concerts);
    void onError();
}
