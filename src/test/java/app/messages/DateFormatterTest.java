/*
 * Checks that DateFormatter.formatMessageTime picks its pattern from the age of a time given in
 * seconds. A time within the last day shows only the time of day, an older time in this year shows
 * month, day and time, and a time in an earlier year shows month, day and year. The expected texts
 * come from SimpleDateFormat on the same Calendar.
 */
package app.messages;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String format(String pattern, Calendar time) {
        return new SimpleDateFormat(pattern).format(time.getTime());
    }

    private String formatMessageTime(Calendar time) {
        // The milliseconds are divided by 1000 because formatMessageTime takes seconds.
        return DateFormatter.formatMessageTime(context, time.getTimeInMillis() / 1000);
    }

    @Test
    public void formatsBySecondsOfAge() {
        Calendar now = Calendar.getInstance();
        // With milliseconds zeroed, the division to seconds is exact.
        now.set(Calendar.MILLISECOND, 0);

        Calendar recent = (Calendar) now.clone();
        // A time 23 hours old falls in the first band and shows only h:mm a.
        recent.add(Calendar.HOUR_OF_DAY, -23);
        assertEquals(format("h:mm a", recent), formatMessageTime(recent));

        Calendar lastYear = (Calendar) now.clone();
        lastYear.add(Calendar.YEAR, -1);
        // January of last year always lies in an earlier calendar year and is at least about a
        // year old, so it always gets the year pattern.
        lastYear.set(Calendar.MONTH, Calendar.JANUARY);
        assertEquals(format("MMM dd, yyyy", lastYear), formatMessageTime(lastYear));

        // Two days old stays within this year except in the first days of January.
        Calendar older = (Calendar) now.clone();
        older.add(Calendar.DAY_OF_MONTH, -2);
        String pattern = older.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? "MMM dd,h:mm a" : "MMM dd, yyyy";
        assertEquals(format(pattern, older), formatMessageTime(older));
    }
}
