package util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.math.BigDecimal;

/**
 * Prices, amounts and discounts as the Plus and recharge screens show them, and the spans that
 * set a part of such a text in another size (dp) or colour. Ranges are [start, end).
 */
public class DiscountTextFormatter {

    /**
     * A number without trailing zeros: "12.50" gives "12.5", "12.0" gives "12". Text that is no
     * number comes back unchanged, null as "".
     */
    public static String formatAmount(String amount) {
        if (amount == null) {
            return "";
        }
        try {
            BigDecimal value = new BigDecimal(amount.trim()).stripTrailingZeros();
            return value.signum() == 0 ? "0" : value.toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String formatAmount(double amount) {
        return formatAmount(BigDecimal.valueOf(amount).toPlainString());
    }

    public static String format(String price) {
        return formatAmount(price);
    }

    public static String formatSavedAmount(String amount) {
        return formatAmount(amount);
    }

    public static String formatTotalAmount(String amount) {
        return formatAmount(amount);
    }

    /** A discount such as 8.0 or 7.5 as "8" or "7.5" (as in "8折"). */
    public static String formatDiscount(double discount) {
        return formatAmount(discount);
    }

    public static String formatDiscountText(String discount) {
        return formatAmount(discount);
    }

    /** A price in coins (豆点), which are cents of a yuan, as a whole number. */
    public static String formatCoinPrice(int coins) {
        return String.valueOf(coins);
    }

    // ---- spans ----

    private static void size(SpannableString s, int start, int end, int sizeDp) {
        s.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static void color(SpannableString s, int start, int end, int color) {
        s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** [start, end) in the given size (dp). */
    public static SpannableString format(String text, int start, int end, int sizeDp) {
        SpannableString s = new SpannableString(text);
        size(s, start, end, sizeDp);
        return s;
    }

    public static SpannableString applyTextSize(String text, int start, int end, int sizeDp) {
        return format(text, start, end, sizeDp);
    }

    public static SpannableString spanTextSize(String text, int start, int end, int sizeDp) {
        return format(text, start, end, sizeDp);
    }

    public static SpannableString formatSpannable(String text, int start, int end, int sizeDp) {
        return format(text, start, end, sizeDp);
    }

    /** [start, end) bold, in the given size (dp). */
    public static SpannableString boldSize(String text, int start, int end, int sizeDp) {
        SpannableString s = format(text, start, end, sizeDp);
        s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** [start, end) in the given colour. */
    public static SpannableString highlightSpan(String text, int start, int end, int color) {
        SpannableString s = new SpannableString(text);
        color(s, start, end, color);
        return s;
    }

    /** [start, end) in the given size (dp) and colour. */
    public static SpannableString highlight(String text, int start, int end, int sizeDp, int color) {
        SpannableString s = format(text, start, end, sizeDp);
        color(s, start, end, color);
        return s;
    }

    public static SpannableString spanSizeAndColor(String text, int start, int end, int sizeDp, int color) {
        return highlight(text, start, end, sizeDp, color);
    }

    /** [colorStart, colorEnd) in the colour and [sizeStart, sizeEnd) in the size (dp). */
    public static SpannableString spanColorAndSize(String text, int colorStart, int colorEnd, int color,
            int sizeStart, int sizeEnd, int sizeDp) {
        SpannableString s = highlightSpan(text, colorStart, colorEnd, color);
        size(s, sizeStart, sizeEnd, sizeDp);
        return s;
    }
}
