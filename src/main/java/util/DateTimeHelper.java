package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss", or a shorter prefix of it down to
 * "yyyy-MM-dd") and as the screens show them ("yyyy.MM.dd").
 */
public class DateTimeHelper {

    private static final String[] SERVER_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String DISPLAY_FORMAT = "yyyy.MM.dd";
    /** A coupon within this many ms of its end is shown as about to expire. */
    public static final long EXPIRING_SOON_MS = 3L * 24 * 60 * 60 * 1000;

    private static Date parse(String raw) {
        if (raw == null) {
            return null;
        }
        for (String pattern : SERVER_FORMATS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(raw.trim());
            } catch (ParseException e) {
                // try the next, shorter form
            }
        }
        return null;
    }

    /** The display form of a server date; text that is no date comes back unchanged. */
    public static String formatDate(String raw) {
        Date date = parse(raw);
        return date == null ? raw : new SimpleDateFormat(DISPLAY_FORMAT, Locale.CHINA).format(date);
    }

    /** Epoch milliseconds of a server date, or 0 when it is no date. */
    public static long toMillis(String raw) {
        Date date = parse(raw);
        return date == null ? 0L : date.getTime();
    }

    public static long parseToMillis(String raw) {
        return toMillis(raw);
    }

    /** True when the end date lies ahead, but less than {@link #EXPIRING_SOON_MS} away. */
    public static boolean isExpiringSoon(String rawEnd) {
        long end = toMillis(rawEnd);
        long left = end - System.currentTimeMillis();
        return end > 0 && left >= 0 && left < EXPIRING_SOON_MS;
    }

    /** Today as "yyyy-MM-dd". */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat(SERVER_FORMATS[0], Locale.CHINA).format(new Date());
    }

    public static String currentTime() {
        return getCurrentTime();
    }
}
