/*
 * Groups a playlist's transmissions into day tabs. It builds French labels for the day before
 * yesterday through tomorrow, creates a Program for each, and maps each transmission's day of the
 * year to an offset from today to choose its tab. Transmissions outside that four-day window are
 * dropped, and the tomorrow tab is removed when nothing falls into it.
 */
package com.galvetra.radioclassique.common.helpers;

import android.content.Context;

import com.galvetra.radioclassique.common.model.PlayList;
import com.galvetra.radioclassique.common.model.Program;
import com.galvetra.radioclassique.common.model.Transmission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ProgramHelper {

	/**
	 * Day offsets from today; TOMORROW also serves as the one-day step when building labels.
	 */
	private static final int BEFORE_YESTERDAY = -2;
	private static final int YESTERDAY = -1;
	private static final int TODAY = 0;
	private static final int TOMORROW = 1;

	/**
	 * Days in the given year, 365 or 366, used to shift day numbers from the previous year.
	 */
	private static int maxDaysinYear(int year) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	public static ArrayList<Program> splitPlayListByDay(
			PlayList playlist, Context context) {

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy",
				Locale.FRANCE);
		ArrayList<Program> listResults = new ArrayList<Program>();
		ArrayList<String> labels = new ArrayList<String>();

		// Prepare labels
		calendar.add(Calendar.DATE, BEFORE_YESTERDAY);
		labels.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.FRANCE)
				+ " "
				+ sdf.format(calendar.getTime()));
		calendar.add(Calendar.DATE, TOMORROW);
		labels.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.FRANCE)
				+ " "
				+ sdf.format(calendar.getTime()));
		calendar.add(Calendar.DATE, TOMORROW);
		labels.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.FRANCE)
				+ " "
				+ sdf.format(calendar.getTime()));
		calendar.add(Calendar.DATE, TOMORROW);
		labels.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.FRANCE)
				+ " "
				+ sdf.format(calendar.getTime()));

		// We fill listResults with right programs
		for (String label : labels) {
			listResults.add(new Program(label));
		}

		if (playlist != null) {
			// Assign transmissions
			for (Transmission transmission : playlist.getTransmissions()) {
				int day = transmission.getDay();

				if (day == 100) continue;

				// We use current year as a ruler
				Calendar c = Calendar.getInstance();
				int currentDay = c.get(Calendar.DAY_OF_YEAR);
				int currentYear = c.get(Calendar.YEAR);

				// Early in the year, days past tomorrow belong to the previous year
				if (day > (currentDay+1) && currentDay <= 2) {
					day -= ProgramHelper.maxDaysinYear(currentYear-1);
				}

				// Adding 2 maps offsets -2..1 to indices 0..3; today, offset 0, lands at index 2.
				int numberOfDaysFromCurrent = (day - currentDay);

				// Put transmission to the corresponding day; days after tomorrow have no tab
				if (numberOfDaysFromCurrent+2 >=0 && numberOfDaysFromCurrent+2 < listResults.size())
					listResults.get(numberOfDaysFromCurrent+2).addTransmission(transmission);
			}
		}

		// If there is no transmissions, delete the last tab from ArrayList
		if (listResults.get(3).getTransmissions().isEmpty()) {
			listResults.remove(3);
		}

		return listResults;
	}

}
