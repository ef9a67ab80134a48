/*
 * Turns the server's timestamp strings into display text and produces new ones. Every method
 * builds a fresh SimpleDateFormat with Locale.ENGLISH, so no formatter is shared between threads
 * and month names and AM/PM stay in English. Parsing and formatting both use the device's default
 * time zone. The private parse returns null for a bad or null string, which each display method
 * checks before formatting.
 */
package com.melvoza.ggn_mk_prm.wishdrop.UtilsG;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings of the app. Dates travel in the server format "yyyy-MM-dd HH:mm:ss"; the format*
 * methods turn such a string into the text shown, and give the input back when it does not parse.
 */
public class DateHelper {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_OF_BIRTH_FORMAT = "yyyy-MM-dd";

    private static final DateHelper ourInstance = new DateHelper();

    public static DateHelper getInstance() {
        return ourInstance;
    }

    private DateHelper() {
    }

    /**
     * The date a chat message is created with on this side (also used to match the server's chat id).
     */
    public String getCurrentDateForChat() {
        // Formatting with the same pattern that parse reads means a value made here always reads
        // back through parse.
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * The time alone for today's messages, else the day and the time.
     */
    public String getDateForChat(String date) {
        Date parsed = parse(date);
        if (parsed == null)
            return date;
        Calendar then = Calendar.getInstance();
        then.setTime(parsed);
        Calendar now = Calendar.getInstance();
        // Today means the same year and the same day of the year, so a message from late yesterday
        // already takes the day-and-time pattern.
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "hh:mm a" : "dd MMM, hh:mm a", Locale.ENGLISH).format(parsed);
    }

    /**
     * Now, in the server format (a comment or reply written on this side).
     */
    public String getCurrentDateString() {
        return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /**
     * Relative to now, as "5 minutes ago".
     */
    public String getDateForComment(String date) {
        Date parsed = parse(date);
        if (parsed == null)
            return date;
        // MINUTE_IN_MILLIS sets the finest unit shown, so seconds are never reported.
        return DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Day, month, year and 12-hour time for a server date; a string that does not parse comes back
     * unchanged.
     */
    public String getDateForNotification(String date) {
        Date parsed = parse(date);
        if (parsed == null)
            return date;
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(parsed);
    }

    /**
     * Reads a stored date of birth (the getFormattedDateOfBirth format); null when empty or unreadable.
     */
    public Date getFormattedDateOfBirthString(String dateOfBirth) {
        // Unlike parse, this catches any exception, a null string included, and it returns the
        // Date itself rather than text.
        try {
            return new SimpleDateFormat(DATE_OF_BIRTH_FORMAT, Locale.ENGLISH).parse(dateOfBirth);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The date of birth as sent to the server and shown.
     */
    public String getFormattedDateOfBirth(Date date) {
        return new SimpleDateFormat(DATE_OF_BIRTH_FORMAT, Locale.ENGLISH).format(date);
    }

    private Date parse(String date) {
        try {
            // DateFormat.parse needs only a leading match, so a string with extra text after the
            // seconds still parses and the rest is ignored.
            return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
