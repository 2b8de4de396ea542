package com.zenrabex.wellbing.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers. All values are in the device's time zone. A "midnight" is 00:00:00.000
 * of a day, the value used as the id of each day's rows.
 */
public class DateTimeUtils {

    /**
     * 24-hour "HH:mm" text. Screens split it on ':' to read the hour and minute back.
     */
    private static final String TIME_FORMAT_24 = "HH:mm";

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    public static long getSystemCurrentTimeInMills() {
        return System.currentTimeMillis();
    }

    /**
     * @return today's midnight in ms
     */
    public static long getTodayMidNightMillis() {
        return getMidNightMsFromLongDate(System.currentTimeMillis());
    }

    /**
     * @return the midnight of the day that holds the given time
     */
    public static long getMidNightMsFromLongDate(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        clearTime(c);
        return c.getTimeInMillis();
    }

    /**
     * @return the midnight of the day of the given date
     */
    public static long getDateMidNightMillis(Date date) {
        return getMidNightMsFromLongDate(date.getTime());
    }

    /**
     * @param month zero-based, as Calendar.MONTH and DatePicker give it
     * @return the midnight of that day
     */
    public static long getMidNightMillis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 0, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * @return today's time in ms at the given hour (0-23) and minute, with zero seconds
     */
    public static long getHourMinuteMillis(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The moment the given hour of the day next comes round, counted from the current time: the
     * current time plus the ms left until then. It is an absolute time, as AlarmManager takes it.
     * An hour already passed today gives tomorrow's.
     *
     * @param hour hour of the day, 0-23
     */
    public static long getMsTillHourFromCurrentTime(int hour) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (c.getTimeInMillis() <= now) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /**
     * @return {hour of day (0-23), minute, second, millisecond} of the given time
     */
    public static int[] getTimeFields(long timeInMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        return new int[]{c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND)};
    }

    /**
     * Reads back a time label such as "08:30" or "8:30" (as getTakenTimeInFormat writes it).
     *
     * @return {hour of day (0-23), minute}
     */
    public static int[] getTimesFields(String time) {
        String[] parts = time.trim().split(":");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }

    /**
     * Reads back a "dd/MM/yyyy" date, as getFormattedDate(ms, "dd/MM/yyyy") writes it.
     *
     * @return {day of month, month (1-12), year}
     */
    public static int[] getDateFields(String date) {
        String[] parts = date.trim().split("/");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim())};
    }

    /**
     * @return the time of a reading as 24-hour "HH:mm", for example "07:05" or "18:40"
     */
    public static String getBgTimeInFormat(long timeInMillis) {
        return getFormattedDate(timeInMillis, TIME_FORMAT_24);
    }

    /**
     * @return the time as 12-hour text with AM/PM, for example "06:40 PM"
     */
    public static String getTimeInFormat(long timeInMillis) {
        return getFormattedDate(timeInMillis, "hh:mm a");
    }

    /**
     * @param hour hour of day, 0-23
     * @return "HH:mm", for example 8 and 5 give "08:05"
     */
    public static String getTakenTimeInFormat(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    /**
     * @return the time formatted with the given SimpleDateFormat pattern
     */
    public static String getFormattedDate(long timeInMillis, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(timeInMillis));
    }

    /**
     * @return true when the time falls on today's date
     */
    public static boolean isTodaysDate(long timeInMillis) {
        return getMidNightMsFromLongDate(timeInMillis) == getTodayMidNightMillis();
    }
}
