/*
 * Converts dp to whole pixels and reads the screen width from display metrics.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

/** dp to pixel conversion and the screen width. */
public class DpUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to nearest: 3 dp at density 1.5 gives
        // 4.5, which becomes 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dp2px(AppContext.getContext(), dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
