/*
 * A plain holder for one played song, with a no-argument constructor and a setter for each field,
 * so each of the eight strings is null until set and can change at any time.
 */
package com.galvetra.radioclassique.common.model;

import java.io.Serializable;

/**
 * A song played on air, as the song search lists it.
 */
public class SearchResult implements Serializable {

    private String name;
    private String title;
    private String opus;
    private String singer;
    private String tone;
    private String duration;
    /**
     * begin_timestamp and begin_ts are separate fields with separate accessors, and setting one
     * leaves the other untouched.
     */
    private String begin_timestamp;
    private String begin_ts;

    /**
     * This is the only constructor, so every instance starts empty and is filled through the
     * setters.
     */
    public SearchResult() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOpus() {
        return opus;
    }

    public void setOpus(String opus) {
        this.opus = opus;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBegin_timestamp() {
        return begin_timestamp;
    }

    public void setBegin_timestamp(String begin_timestamp) {
        this.begin_timestamp = begin_timestamp;
    }

    public String getBegin_ts() {
        return begin_ts;
    }

    public void setBegin_ts(String begin_ts) {
        this.begin_ts = begin_ts;
    }
}
