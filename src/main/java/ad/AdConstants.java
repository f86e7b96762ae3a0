/*
 * Static holders shared across screens: the ad type code as text, the current ad and the last
 * intent.
 */
package ad;

import android.content.Intent;

public class AdConstants {
    public static final String adTypeCode = String.valueOf(112);

    public static AdInfo currentAd;

    public static Intent lastIntent;
}
