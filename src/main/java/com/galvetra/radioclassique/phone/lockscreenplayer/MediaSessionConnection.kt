package com.galvetra.radioclassique.phone.lockscreenplayer

/**
 * A connection to the media session from the UI; MainActivity only holds an empty reference.
 */
class MediaSessionConnection
