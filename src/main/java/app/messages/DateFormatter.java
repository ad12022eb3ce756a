/*
 * Turns a time in epoch seconds into a short display string whose pattern depends on the time's
 * age and year. The seconds are first formatted as "yyyy-MM-dd HH:mm:ss" and parsed back into a
 * Date before the age is measured.
 */
package app.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {


    public static String formatMessageTime(Context context, long cr) {

        String timeString;
        String timeStamp = DateFormatter.formatTimestamp(cr);
        DateFormat dateTimeFormat;

        Date date = DateFormatter.parseTimestamp(timeStamp);

        if (date == null) {
            return null;
        }
        long millis = Calendar.getInstance().getTimeInMillis() - date.getTime();
        millis = millis / 1000;
        Log.d("instadate", " mls : " + millis);

        // Age in seconds against one day (86400): 3600 seconds ago shows only "h:mm a", and future
        // times, with a negative age, also land here.
        if (millis < 86400) {
            dateTimeFormat = new SimpleDateFormat("h:mm a");
        } else {
            Calendar currentCalendar = Calendar.getInstance();
            int currentYear = currentCalendar.get(Calendar.YEAR);
            currentCalendar.setTime(date);
            int postYear = currentCalendar.get(Calendar.YEAR);
            // Compares calendar years, not elapsed time: a post from the last day of the year,
            // read the next day, is over a day old and from an earlier year, so the year is shown.
            if (currentYear - postYear > 0) {
                dateTimeFormat = new SimpleDateFormat("MMM dd, yyyy");
            } else {
                dateTimeFormat = new SimpleDateFormat("MMM dd,h:mm a");

            }

        }
        timeString = dateTimeFormat.format(date);
        return timeString;
    }


    private static String formatTimestamp(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Input is in seconds; the millisecond-based Timestamp needs it times 1000.
        Timestamp tsTemp = new Timestamp(timestamp * 1000);
        String ts = sdf.format(tsTemp);
        return ts;
    }

    private static Date parseTimestamp(String timestamp) {
        if (timestamp == null)
            return null;

        Date date = null;

        // A parse failure is printed and yields null, which formatMessageTime returns as its own
        // result.
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

}
