/*
 * One song with its start date, text, stream source, picture and artist, all kept as strings. It
 * is built either empty, with every field null, or complete through the six-argument constructor.
 * source and image have no setters, so they keep their constructor values. getTime reuses
 * Transmission.hour, so songs and transmissions format times the same way.
 */
package com.galvetra.radioclassique.common.model;

import java.io.Serializable;

/**
 * A song of a transmission, or the live stream itself when it is played as a media item.
 */
public class Song implements Serializable {

    private String dateTime;
    private String title;
    private String description;
    private String source;
    private String image;
    private String artist;

    public Song() {
    }

    public Song(String dateTime, String title, String description, String source, String image, String artist) {
        this.dateTime = dateTime;
        this.title = title;
        this.description = description;
        this.source = source;
        this.image = image;
        this.artist = artist;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * The song's start as "HH:mm " taken from its date ("yyyy-MM-dd HH:mm:ss"), or "" without one.
     */
    public String getTime() {
        // A dateTime whose time part is 08:05:00 gives "08:05 " with its trailing space, and a
        // null or unreadable date gives "".
        String hour = Transmission.hour(dateTime);
        return hour.isEmpty() ? "" : hour + " ";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
