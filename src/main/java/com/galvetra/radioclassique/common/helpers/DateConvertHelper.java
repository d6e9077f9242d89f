/*
 * Parses "yyyy-MM-dd HH:mm:ss" text into a Date using one shared SimpleDateFormat in the default
 * locale and time zone. It returns null for null input or for text that does not parse, after
 * printing the stack trace.
 */
package com.galvetra.radioclassique.common.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConvertHelper {
    private static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    private static SimpleDateFormat simpledateformat = new SimpleDateFormat(DATEFORMAT);

    public static Date stringToDate(String s) {
        if (s == null) {
            return null;
        }
        Date date = null;
        try {
            date = simpledateformat.parse(s);
        } catch (ParseException parseexception) {
            parseexception.printStackTrace();
        }

        return date;

    }
    
}
