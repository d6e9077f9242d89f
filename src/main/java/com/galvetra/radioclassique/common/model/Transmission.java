/*
 * A broadcast slot with its presenter and songs that Android components can pass to each other as
 * a Parcelable. Its dates are server strings. dateTime gives the day of the year and the HH:mm
 * start, while date_debut and date_fin bound the slot for isOnAir through plain string comparison.
 * hour is shared with Song and Program so all of them format times alike. The parcel carries every
 * field except songs, so a copy read back from a parcel starts with an empty song list.
 */
package com.galvetra.radioclassique.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvetra.radioclassique.common.helpers.DateConvertHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A show on air from date_debut to date_fin, with its presenter and the songs it plays.
 */
public class Transmission implements Parcelable {

    private String uid;
    private String dateTime;
    private String title;
    private String description;
    private Animator animator;
    private ArrayList<Song> songs = new ArrayList<Song>();
    private String date_debut;
    private String date_fin;

    public Transmission() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one without the
     * other shifts every later field.
     */
    protected Transmission(Parcel in) {
        uid = in.readString();
        dateTime = in.readString();
        title = in.readString();
        description = in.readString();
        // Animator's own class loader is passed because the framework's default loader cannot find
        // the app's Parcelable classes.
        animator = in.readParcelable(Animator.class.getClassLoader());
        date_debut = in.readString();
        date_fin = in.readString();
    }

    public static final Creator<Transmission> CREATOR = new Creator<Transmission>() {
        @Override
        public Transmission createFromParcel(Parcel in) {
            return new Transmission(in);
        }

        @Override
        public Transmission[] newArray(int size) {
            return new Transmission[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(dateTime);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(animator, flags);
        dest.writeString(date_debut);
        dest.writeString(date_fin);
    }

    /**
     * Day of the year of the transmission's date, or 100 when the date can't be read.
     */
    public int getDay() {
        Date date = DateConvertHelper.stringToDate(dateTime);
        if (date == null) {
            return 100;
        }
        // Calendar.getInstance uses the device's default time zone, so the day is counted in local
        // time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Start of the transmission as "HH:mm".
     */
    public String getTime() {
        return hour(dateTime);
    }

    /**
     * The time of a server date ("yyyy-MM-dd HH:mm:ss") as "HH:mm", or "" when it can't be read.
     */
    static String hour(String dateTime) {
        Date date = DateConvertHelper.stringToDate(dateTime);
        // A new SimpleDateFormat is made on every call because that class is not thread-safe and
        // cannot be shared between threads.
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.FRANCE).format(date);
    }

    /**
     * True when now falls between date_debut and date_fin, which the server gives in the station's (Paris) time.
     */
    public boolean isOnAir(Date now) {
        SimpleDateFormat station = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
        station.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        String time = station.format(now);
        // The fixed-width, zero-padded pattern makes string order match time order, so date_debut
        // and date_fin must use that same pattern. On one day, a start of 10:00:00 and an end of
        // 11:00:00 include 10:00:00 and 10:30:00 but not 11:00:00, and a null bound always gives
        // false.
        return date_debut != null && date_fin != null && date_debut.compareTo(time) <= 0 && time.compareTo(date_fin) < 0;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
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

    public Animator getAnimator() {
        return animator;
    }

    public void setAnimator(Animator animator) {
        this.animator = animator;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void addSong(Song song) {
        songs.add(song);
    }

    public String getDate_debut() {
        return date_debut;
    }

    public void setDate_debut(String date_debut) {
        this.date_debut = date_debut;
    }

    public String getDate_fin() {
        return date_fin;
    }

    public void setDate_fin(String date_fin) {
        this.date_fin = date_fin;
    }
}
