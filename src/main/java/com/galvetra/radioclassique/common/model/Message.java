/*
 * An outgoing message form serialized by Gson, carrying the sender's names, city, email and text
 * plus two constant fields.
 */
package com.galvetra.radioclassique.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {

    @SerializedName("nom")
    private String lastName;

    @SerializedName("prenom")
    private String firstName;

    @SerializedName("ville")
    private String city;

    @SerializedName("email")
    private String email;

    @SerializedName("message")
    private String message;

    /**
     * Gson serializes final instance fields, so every Message sends cmd "Envoyer" and civilite
     * "M".
     */
    @SerializedName("cmd")
    private final String cmd = "Envoyer";

    @SerializedName("civilite")
    private final String civility = "M";

    public Message(String lastName, String firstName, String city, String email, String message) {
        super();
        this.lastName = lastName;
        this.firstName = firstName;
        this.city = city;
        this.email = email;
        this.message = message;
    }
}
