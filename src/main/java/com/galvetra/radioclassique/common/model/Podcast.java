/*
 * Holds one past broadcast as five strings fixed at construction: the fields are private and have
 * no setters, so a Podcast never changes after it is built. The constructor stores its arguments
 * as given, nulls included.
 */
package com.galvetra.radioclassique.common.model;

import java.io.Serializable;

/**
 * A past broadcast of a show: its stream, date, time and guest.
 */
public class Podcast implements Serializable {

    private String id_emission;
    private String stream;
    private String date;
    private String time;
    private String invite;

    public Podcast(String id_emission, String stream, String date, String time, String invite) {
        this.id_emission = id_emission;
        this.stream = stream;
        this.date = date;
        this.time = time;
        this.invite = invite;
    }

    public String getId_emission() {
        return id_emission;
    }

    public String getStream() {
        return stream;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getInvite() {
        return invite;
    }
}
