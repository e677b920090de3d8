/*
 * Chooses a word for the current part of the day from the local hour, for greetings and farewells.
 */
package ixsalin;

import java.util.Calendar;

/**
 * Names the current part of the day, for greetings such as "Good morning".
 */
public class DayBean {


    private DayBean() { }


    /**
     * "morning" before 12, "afternoon" before 18, "evening" after that, by the local clock.
     */
    public static String getTimeOfDayAsString() {
        // HOUR_OF_DAY runs 0 to 23, so 11 gives morning, 17 afternoon and 18 evening.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 12) {
            return "morning";
        }
        if (hour < 18) {
            return "afternoon";
        }
        return "evening";
    }


}// END CLASS
