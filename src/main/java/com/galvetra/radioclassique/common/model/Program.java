package com.galvetra.radioclassique.common.model;

import com.galvetra.radioclassique.common.helpers.DateConvertHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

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
        Transmission transmission = transmissions.get(i);
        Date end = DateConvertHelper.stringToDate(transmission.getDate_fin());
        if (end == null) {
            return transmission.getTime();
        }
        return transmission.getTime() + " - " + new SimpleDateFormat("HH:mm", Locale.FRANCE).format(end);
    }
}
