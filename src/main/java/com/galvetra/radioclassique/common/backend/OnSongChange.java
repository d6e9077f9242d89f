/*
 * Single-method listener called when the song changes, with no details passed.
 */
package com.galvetra.radioclassique.common.backend;

public interface OnSongChange {
	void onChange();
}
