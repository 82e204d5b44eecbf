package app.core.model;

import androidx.annotation.NonNull;

import com.jalladex.utils.RETimeFormatter;

import java.util.Calendar;

/**
 * The app's notion of now, read by the pages that show what is open today.
 */
public class Clock {

    @NonNull
    public RETimeFormatter.Timestamp getCurrentTime() {
        return RETimeFormatter.Timestamp.fromMillis(System.currentTimeMillis());
    }

    @NonNull
    public Calendar getCurrentCalendar() {
        return getCurrentTime().toCalendar();
    }
}
