/*
 * One FM transmitter entry filled by Gson from the frequency list, whose JSON keys must match
 * these field names; every value, the frequency included, stays a string and is null when its key
 * is absent.
 */
package com.galvetra.radioclassique.common.model;

import java.io.Serializable;

/**
 * An FM transmitter: the department and town it serves, their postal code and its frequency.
 */
public class Frequence implements Serializable {

    private String department;
    private String postal_code;
    private String name;
    private String frequence;

    public String getDepartment() {
        return department;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getName() {
        return name;
    }

    public String getFrequence() {
        return frequence;
    }

}
