/*
 * Groups one day's transmissions, in the order they are added, under a label, and formats the time
 * span of any of them from its start and end dates.
 */
package com.galvetra.radioclassique.common.model;

import java.util.ArrayList;

/**
 * The transmissions of one day, under the day's label.
 */
public class Program {

    private String nameOfDay;
    private ArrayList<Transmission> transmissions = new ArrayList<Transmission>();

    public Program(String nameOfDay) {
        this.nameOfDay = nameOfDay;
    }

    public String getNameOfDay() {
        return nameOfDay;
    }

    public void addTransmission(Transmission transmission) {
        transmissions.add(transmission);
    }

    public ArrayList<Transmission> getTransmissions() {
        return transmissions;
    }

    /**
     * "start - end" of transmission i, both as HH:mm; the end is left out when it can't be read.
     */
    public String getTransmissionIntervalTime(int i) {
        // An index outside the list throws IndexOutOfBoundsException; a transmission from 10:00 to
        // 11:30 gives "10:00 - 11:30", and an unreadable start with a readable end gives " -
        // 11:30".
        Transmission transmission = transmissions.get(i);
        String end = Transmission.hour(transmission.getDate_fin());
        return end.isEmpty() ? transmission.getTime() : transmission.getTime() + " - " + end;
    }
}
