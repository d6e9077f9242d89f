/*
 * Starts and stops playback of one stream URL through MultiPlayer, keeping an isPlaying flag that
 * start and changePlayingStatus check. Each start stops any earlier player and creates a new one;
 * stop releases it.
 */
package com.galvetra.radioclassique.common.helpers;

import android.util.Log;

import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

public class PlayerControl {


    private MultiPlayer multiPlayer;
    private PlayerCallback listener;
    private boolean isPlaying;
    private String url;

    private static final String LOG_TAG = PlayerControl.class.getName();

    public PlayerControl(String url, PlayerCallback listener){
        this.listener = listener;
        this.url = url;
    }

    public void start(){

        if(!this.isPlaying){
            // Stops any player still held, for example after setStatus(false) cleared the flag,
            // before a new one replaces it.
            this.stop();

            this.isPlaying = true;

            this.multiPlayer = new MultiPlayer(this.listener);
            this.multiPlayer.playAsync(this.url);

            Log.d(LOG_TAG, "MultiPlayer start");
        }

    }

    public void stop(){
        this.isPlaying = false;

        if(this.multiPlayer != null){
            this.multiPlayer.stop();
            this.multiPlayer = null;
            Log.d(LOG_TAG, "MultiPlayer stop");
        }
    }

    /**
     * Returns the new state: false after stopping, true after starting.
     */
    public boolean changePlayingStatus(){
        if (this.isPlaying) {
            this.stop();
            return false;
        }
        else
        {
            this.start();
            return true;
        }
    }

    /**
     * Changes only the flag, not the player; setting true makes start do nothing until stop is
     * called.
     */
    public void setStatus(boolean status) {
        this.isPlaying = status;
    }

    public boolean isPlaying(){
        return this.isPlaying;
    }
}
