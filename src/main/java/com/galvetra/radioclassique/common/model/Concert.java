/*
 * Holds one concert as Gson reads it from the concert list: with no setters or constructor, the
 * fields are filled by reflection under their own names as JSON keys, and a key missing from the
 * answer leaves its getter returning null.
 */
package com.galvetra.radioclassique.common.model;

import java.io.Serializable;

/**
 * A recorded concert: its text, picture, the date it stays online until and its mp3.
 */
public class Concert implements Serializable {

    private String title;
    private String description;
    private String image;
    private String end_date;
    private String mp3;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getMp3() {
        return mp3;
    }

}
