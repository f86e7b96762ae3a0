/*
 * Checks text helpers used for prices and server dates. DiscountTextFormatter formats amounts and
 * discounts and styles a range of text. The coupon and survey data classes turn server date
 * strings into displayed text, epoch milliseconds and a validity flag.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.pelvetor.network.entity.PlusDocCouponDTO;
import com.pelvetor.network.entity.SurveyInfoDTO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FoundationFormatTest {

    @Test
    public void amountsAndDiscountsDropTrailingZeros() {
        // "12.50" loses one zero, "12.00" loses its whole fraction, and text that is not a number
        // comes back unchanged.
        assertEquals("12.5", DiscountTextFormatter.formatAmount("12.50"));
        assertEquals("12", DiscountTextFormatter.formatAmount("12.00"));
        assertEquals("0", DiscountTextFormatter.formatAmount("0.00"));
        assertEquals("n/a", DiscountTextFormatter.formatAmount("n/a"));
        // Doubles follow the same rule: 8.0 prints as "8" and 7.5 keeps its fraction.
        assertEquals("8", DiscountTextFormatter.formatDiscount(8.0));
        assertEquals("7.5", DiscountTextFormatter.formatDiscount(7.5));
    }

    @Test
    public void highlightStylesOnlyTheGivenRange() {
        String text = "已为您节省12.5元";
        // Start is the index just after 省 and end is the index of 元, so the range covers exactly
        // "12.5"; the end index is exclusive.
        Spanned s = DiscountTextFormatter.highlight(text, text.indexOf("省") + 1, text.indexOf("元"), 16, 0xFFFF0000);
        ForegroundColorSpan[] colors = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        AbsoluteSizeSpan[] sizes = s.getSpans(0, s.length(), AbsoluteSizeSpan.class);
        assertEquals(1, colors.length);
        assertEquals(1, sizes.length);
        assertEquals("12.5", text.substring(s.getSpanStart(colors[0]), s.getSpanEnd(colors[0])));
        assertEquals(16, sizes[0].getSize());
        // getDip being true means the 16 is read as density-independent pixels, not raw pixels.
        assertTrue(sizes[0].getDip());
    }

    @Test
    public void serverDatesShowAsDotsAndParseToMillis() throws Exception {
        PlusDocCouponDTO coupon = new PlusDocCouponDTO();
        coupon.setEnd_date("2024-03-05 10:20:30");
        assertEquals("2024.03.05", coupon.getEnd_date());
        // The expected value is parsed with the same pattern in the default time zone, so the
        // check holds whatever zone the machine runs in.
        long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2024-03-05 10:20:30").getTime();
        assertEquals(expected, coupon.getLongEndDate());

        // A date without a time still shows with dots. Text that cannot be read as a date is shown
        // as given and yields 0 milliseconds.
        coupon.setEnd_date("2024-03-05");
        assertEquals("2024.03.05", coupon.getEnd_date());
        coupon.setEnd_date("soon");
        assertEquals("soon", coupon.getEnd_date());
        assertEquals(0L, coupon.getLongEndDate());
    }

    @Test
    public void surveyEndsAtItsEndDate() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SurveyInfoDTO survey = new SurveyInfoDTO();
        // An end one hour ahead is valid and one hour behind is not; an empty end date also counts
        // as not valid.
        survey.setSurvey_end(f.format(new Date(System.currentTimeMillis() + 3600_000L)));
        assertTrue(survey.isValid());
        survey.setSurvey_end(f.format(new Date(System.currentTimeMillis() - 3600_000L)));
        assertFalse(survey.isValid());
        survey.setSurvey_end("");
        assertFalse(survey.isValid());
    }
}
