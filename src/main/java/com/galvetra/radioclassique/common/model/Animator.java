/*
 * Holds an animator record read from the JSON keys "nom", "prenom" and "photo". It can be passed
 * between Android components as a Parcelable and is ordered by its display name.
 */
package com.galvetra.radioclassique.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Animator implements Parcelable, Serializable, Comparable<Animator> {

    @SerializedName("nom")
    private String name;
    @SerializedName("prenom")
    private String lastName;
    @SerializedName("photo")
    private String urlPhoto;

    /**
     * Reads name, lastName then urlPhoto, in the same order writeToParcel writes them.
     */
    protected Animator(Parcel in) {
        name = in.readString();
        lastName = in.readString();
        urlPhoto = in.readString();
    }

    public Animator(String name, String lastName, String urlPhoto)
    {
        this.name = name;
        this.lastName = lastName;
        this.urlPhoto = urlPhoto;
    }

    public Animator() {}

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<Animator> CREATOR = new Creator<Animator>() {
        @Override
        public Animator createFromParcel(Parcel in) {
            return new Animator(in);
        }

        @Override
        public Animator[] newArray(int size) {
            return new Animator[size];
        }
    };

    public String getUrlPhoto() {
        return urlPhoto;
    }

    public void setUrlPhoto(String urlPhoto) {
        this.urlPhoto = urlPhoto;
    }

    /**
     * Joins lastName and then name with one space and skips a null part. With lastName "X" and
     * name "Y" the result is "X Y"; with lastName null it is " Y"; with both null it is "".
     */
    public String getName() {
        String resultName = "";
        if (lastName != null)
            resultName += lastName;
        if (name != null)
            resultName += " " + name;
        return resultName;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(lastName);
        dest.writeString(urlPhoto);
    }

    @Override
    public int compareTo(Animator another) {
        // Case-sensitive lexical order of getName(), so an animator with a null lastName sorts
        // before letters because its name starts with a space.
        return this.getName().compareTo(another.getName());
    }
}
