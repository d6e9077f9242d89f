/*
 * Callback for a frequency list download: the list on success, or onFailure.
 */
package com.galvetra.radioclassique.common.backend;

import com.galvetra.radioclassique.common.model.Frequence;

import java.util.ArrayList;

public interface OnFrequenciesDownloaded {
    void onDownload(ArrayList<Frequence> frequences);
    void onFailure();
}
