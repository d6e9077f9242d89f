/*
 * Keeps the transmissions in the order they are added, together with the photos' base URL, and
 * finds the one on air by asking each transmission in turn.
 */
package com.galvetra.radioclassique.common.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * The transmissions the server lists, and the base URL of the presenters' photos.
 */
public class PlayList {

    private String url;
    private ArrayList<Transmission> transmissions = new ArrayList<Transmission>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addTransmission(Transmission transmission) {
        transmissions.add(transmission);
    }

    public ArrayList<Transmission> getTransmissions() {
        return transmissions;
    }

    /**
     * The transmission on air now, or null when none is.
     */
    public Transmission getCurrentTransmission() {
        Date now = new Date();
        // Every transmission is tested against the same instant, and when several overlap it the
        // first one added wins.
        for (Transmission transmission : transmissions) {
            if (transmission.isOnAir(now)) {
                return transmission;
            }
        }
        return null;
    }
}
