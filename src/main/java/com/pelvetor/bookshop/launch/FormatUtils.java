/*
 * Static helpers that turn numbers into display text. They measure a TextView's text width, split
 * a time span in milliseconds into day, hour, minute and second fields for countdowns and "time
 * ago" labels, format byte counts and counts in 万, round decimals with BigDecimal half-up
 * rounding, and convert dp to pixels.
 */
package com.pelvetor.bookshop.launch;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

import java.math.BigDecimal;

public class FormatUtils {
    /**
     * 计算TextView中的内容以px为单位的宽度
     * @param textView
     * @return
     */
    public static float measureTextWidth(TextView textView) {
        // Only the text size is copied onto a fresh Paint; the TextView's other paint settings are
        // not carried over to the measurement.
        Paint mPaint = new Paint();
        mPaint.setTextSize(textView.getTextSize());
        return mPaint.measureText(textView.getText()+"");
    }
    
    /**
     * 格式化剩余时间
     * @return
     */
    public static String formatRemainingTime(long time) {
        long difference = time - System.currentTimeMillis();
        // Each field is what is left after the larger units are taken away, using 86400000 ms per
        // day, 3600000 per hour and 60000 per minute. For 90061000 ms ahead: day 1, hour 1, minute
        // 1, second 1.
        long day = difference / 86400000;
        long hour = (difference - day * 86400000) / (3600000);
        long min = (difference - day * 86400000 - hour * 3600000) / (60000);
        long sec = (difference - day * 86400000 - hour * 3600000 - min * 60000) / 1000;
        StringBuilder sb = new StringBuilder();
        // Under one day the text shows hours, minutes and seconds, such as "还剩01时02分05秒" for
        // 3725000 ms; from one day up it drops seconds, such as "还剩01天01时01分". Each field is
        // zero-padded to two digits.
        if (day < 1) {
            sb.append("还剩");
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour);
            sb.append("时");
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min);
            sb.append("分");
            if (sec < 10) {
                sb.append("0");
            }
            sb.append(sec);
            sb.append("秒");
        } else {
            sb.append("还剩");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day);
            sb.append("天");
            if (hour < 10) {
                sb.append("0");
            }
            sb.append(hour);
            sb.append("时");
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min);
            sb.append("分");
        }
        return sb.toString();
    }
    
    /**
     * 时间戳间隔 结束倒计时
     * @param time
     * @return
     */
    public static String[] splitRemainingTime(long time) {
        // Returns three two-digit strings. When at least one full day is left they are day, hour
        // and minute; otherwise they are hour, minute and second. The caller must know which
        // layout it got.
        String[] times = new String[3];
        long difference = time - System.currentTimeMillis();
        long day = difference / 86400000;
        long hour = (difference - day * 86400000) / (3600000);
        long min = (difference - day * 86400000 - hour * 3600000) / (60000);
        long sec = (difference - day * 86400000 - hour * 3600000 - min * 60000) / 1000;
        if (day > 0) {
            if (day < 10) {
                times[0] = "0" + day;
            } else {
                times[0] = day + "";
            }
            if (hour < 10) {
                times[1] = "0" + hour;
            } else {
                times[1] = hour + "";
            }
            if (min < 10) {
                times[2] = "0" + min;
            } else {
                times[2] = min + "";
            }
        } else {
            if (hour < 10) {
                times[0] = "0" + hour;
            } else {
                times[0] = hour + "";
            }
            if (min < 10) {
                times[1] = "0" + min;
            } else {
                times[1] = min + "";
            }
            if (sec < 10) {
                times[2] = "0" + sec;
            } else {
                times[2] = sec + "";
            }
        }
        return times;
    }
    
    /**
     * 时间戳距离当前时间 格式化
     */
    public static String formatElapsedTime(long time) {
        StringBuilder sb = new StringBuilder();
        // This measures the time since the timestamp, not until it, and only the largest non-zero
        // unit is shown.
        long difference = System.currentTimeMillis() - time;
        long day = difference / (86400000);
        long hour = (difference - day * 86400000) / (3600000);
        long min = (difference - day * 86400000 - hour * 3600000) / (60000);

        if (day > 0) {
            sb.append(day + "天");
        } else if(hour > 0) {
            sb.append(hour + "小时");
        } else {
            // Anything under a minute is shown as "1分钟" instead of zero; for example 30000 ms
            // gives min 0, which becomes 1.
            if (min == 0) {
                min = 1;
            }
            sb.append(min + "分钟");
        }
        return sb.toString();
    }
    
    /**
     * 格式化文件大小，便于展示
     * B、KB 和 MB
     * @param fileSize
     * @return
     */
    public static String formatFileSize(double fileSize, int scale) {
        // Below 1024 the value stays in bytes, below 1048576 it becomes KB, otherwise MB. With
        // scale 1, 1536 gives "1.5KB" and 2621440 gives "2.5MB".
        String unit = "";
        if (fileSize < 1024) {
            unit = "B";
        } else if (fileSize < 1024 * 1024) {
            fileSize = fileSize * 1.0 / 1024;
            unit = "KB";
        } else {
            fileSize = fileSize * 1.0 / (1024 * 1024);
            unit = "MB";
        }
        // new BigDecimal(double) keeps the exact binary value, and setScale then rounds it half-up
        // to scale digits.
        BigDecimal bd = new BigDecimal(fileSize);
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd + unit;
    }
    
    /**
     * 数字显示
     */
    public static String formatWanCount(double count, int scale) {
        String unit = "";
        // The test is strictly greater, so 10000 stays in plain units ("10000" with scale 0),
        // while 12345 with scale 1 becomes 1.2345 and then "1.2万".
        if (count > 10000) {
            count = count * 1.0 / 10000;
            unit = "万";
        }
        BigDecimal bd = new BigDecimal(count);
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd + unit;
    }
    
    /**
     * 格式化保存小数点位数
     * @param data
     * @param scale
     * @return
     */
    public static String formatDecimal(double data, int scale) {
        // new BigDecimal(double) throws NumberFormatException for NaN or infinity; the catch then
        // returns the empty string.
        String result = "";
        try {
            BigDecimal bd = new BigDecimal(data);
            bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
            result = bd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public static int dpToPx(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 is 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);  
    }  
}
