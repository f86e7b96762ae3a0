package time;

import java.util.Locale;

import util.DateTimeHelper;

/**
 * Times as the screens show them: a countdown as "HH:mm:ss", a server date as "yyyy.MM.dd".
 */
public class TimeFormatUtil {

    public static String formatCountdown(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatDatetime(String raw) {
        return DateTimeHelper.formatDate(raw);
    }
}
