/*
 * Formats numbers and times into display strings: rounded decimals, file sizes in B/KB/MB, counts
 * scaled to 万 (ten thousand), and countdowns to or elapsed time since a millisecond timestamp. It
 * also measures text width and converts dp to pixels. The time methods compare against
 * System.currentTimeMillis and split the difference into days, hours, minutes and seconds by
 * integer division.
 */
package app.common.util;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import java.math.BigDecimal;

public class TextFormatUtils {

    public static String formatDouble(double value, int format) {

        String result = "";
        try {
            // new BigDecimal(double) keeps the exact binary value. For example, 2.675 is stored
            // slightly below itself and rounds to "2.67" at scale 2. NaN or an infinite value
            // throws, which is caught, and "" is returned.
            BigDecimal b = new BigDecimal(value);
            result = b.setScale(format, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String formatFileSize(double value, int format) {
        String unit = "";
        // 获取文件大小
        if (value < 1024) {
            unit = "B";
        } else if (value < 1024 * 1024) {
            value = value / 1024;
            unit = "KB";
        } else {
            value = value / (1024 * 1024);
            unit = "MB";
        }

        return new BigDecimal(value).setScale(format, BigDecimal.ROUND_HALF_UP).toString() + unit;
    }

    public static String formatWanCount(double value, int format) {
        String unit = "";
        // Only values strictly above 10000 are scaled. For example, 25000 at format 1 gives
        // "2.5万", while 10000 gives "10000.0".
        if (value > 10000) {
            value = value / 10000;
            unit = "万";
        }

        return new BigDecimal(value).setScale(format, BigDecimal.ROUND_HALF_UP).toString() + unit;
    }

    public static String formatRemainingTime(long time) {
        long endTime = time;
        long nowTime = System.currentTimeMillis();
        long span = endTime - nowTime;// 时间差

        // Each unit is taken by integer division from what the larger units leave. For example, a
        // span of 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
        long day = span / (24 * 60 * 60 * 1000);
        long hour = (span - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long min = (span - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
        long s = (span - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - min * (60 * 1000))
                / 1000;
        StringBuilder sb = new StringBuilder();
        // Under one day the text shows hours, minutes and seconds; from one day up it shows days,
        // hours and minutes, with each field zero-padded to two digits.
        if (day < 1) {
            sb.append("还剩");
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour).append("时");
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min).append("分");
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s).append("秒");

        } else {
            sb.append("还剩");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day).append("天");
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour).append("时");
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min).append("分");
        }


        return sb.toString();
    }


    /**
     * Returns {day, hour, minute} when at least one day remains, else {hour, minute, second},
     * each padded to two digits.
     */
    public static String[] splitCountdown(long time) {
        String[] strings = new String[3];
        long endTime = time;
        long nowTime = System.currentTimeMillis();
        long span = endTime - nowTime;// 时间差

        long day = span / (24 * 60 * 60 * 1000);
        long hour = (span - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long min = (span - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
        long s = (span - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - min * (60 * 1000)) / 1000;
        // day > 0 switches layout at the same point as day < 1 in formatRemainingTime, namely at
        // exactly 24 hours remaining.
        if (day > 0) {

            if (day < 10) {
                strings[0] = "0" + day;
            } else {
                strings[0] = day + "";
            }

            if (hour < 10) {
                strings[1] = "0" + hour;
            } else {
                strings[1] = hour + "";
            }
            if (min < 10) {
                strings[2] = "0" + min;
            } else {
                strings[2] = min + "";
            }
        } else {

            if (hour < 10) {
                strings[0] = "0" + hour;
            } else {
                strings[0] = hour + "";
            }
            if (min < 10) {
                strings[1] = "0" + min;
            } else {
                strings[1] = min + "";
            }
            if (s < 10) {
                strings[2] = "0" + s;
            } else {
                strings[2] = s + "";
            }
        }

        return strings;
    }


    public static String formatElapsedTime(long time) {
        StringBuilder sb = new StringBuilder();
        long nowTime = System.currentTimeMillis();
        // Counts from time up to now, the reverse of the countdown methods.
        long span = nowTime - time;// 时间差

        long day = span / (24 * 60 * 60 * 1000);
        long hour = (span - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        long min = (span - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
        // Only the largest nonzero unit is shown; for example, 3 days and 5 hours gives "3天".
        if (day > 0) {
            sb.append(day + "天");
        } else {
            if (hour > 0) {
                sb.append(hour + "小时");
            } else {
                // Under one minute is shown as "1分钟" rather than zero.
                if (min == 0) {
                    min = min +1;
                }
                sb.append(min + "分钟");
            }
        }

        return sb.toString();
    }



    public static float measureTextWidth(TextView textView) {
        // The width reflects only the TextView's text size; every other paint setting starts at
        // the Paint defaults.
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        return paint.measureText(textView.getText() + "");
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
