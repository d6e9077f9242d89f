/*
 * A show record mapped from JSON, holding its id, image, description, title, last-podcast text,
 * animator and a favorite flag. Its natural order sorts by the date parsed out of last_podcast,
 * newest first. A static comparator orders by the animator's display name instead.
 */
package com.galvetra.radioclassique.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Show implements Serializable, Comparable<Show> {

    @SerializedName("id")
    private int id;
    @SerializedName("animateur")
    private Animator animator;
    @SerializedName("image")
    private String image;
    @SerializedName("description")
    private String description;
    @SerializedName("titre")
    private String titre;
    @SerializedName("last_podcast")
    private String last_podcast;
    /**
     * Defaults to false; the constructor does not set it.
     */
    @SerializedName("favorite")
    private boolean favorite = false;

    public Show(int id, String image, String description, String titre, String last_podcast, Animator animator)
    {
        this.id = id;
        this.image = image;
        this.description = description;
        this.titre = titre;
        this.last_podcast = last_podcast;
        this.animator = animator;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getLast_podcast() {
        return last_podcast;
    }

    public void setLast_podcast(String last_podcast) {
        this.last_podcast = last_podcast;
    }

    public Animator getAnimator() {
        return animator;
    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
    }

    @Override
    public int compareTo(Show another) {

        // Locale.ENGLISH makes English month abbreviations parse whatever the device locale is.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Date dateLastPodcast = null;
        Date dateAnotherLastPodcast = null;
        try {
            // Only the text after the first comma is parsed, so last_podcast must contain a comma
            // followed by a date in the day, abbreviated-month, year and time pattern above.
            dateLastPodcast = sdf1.parse(this.last_podcast.split(",")[1]);
            dateAnotherLastPodcast = sdf1.parse(another.last_podcast.split(",")[1]);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable date makes the two shows compare as equal.
            return 0;
        }

        // The operands are reversed to get descending order: if this show's podcast is later than
        // the other's, the result is negative and this show sorts first.
        return dateAnotherLastPodcast.compareTo(dateLastPodcast);
    }

    // Custom Comparator to Sort List by Animator name
    public static Comparator<Show> getAnimatorNameComparator() {
        return new Comparator<Show>() {
            @Override
            public int compare(Show show1, Show show2) {
                // Uses Animator.getName(), so both shows need a non-null animator, and they sort
                // by the combined "lastName name" text.
                return show1.animator.getName().compareTo(show2.animator.getName());
            }
        };
    }
}
