package network;

import android.content.Context;

import util.NetworkUtils;

/**
 * Process-wide state shared between screens: the network state, the PDF reader's display modes
 * and colours, the phone-code countdowns and a few fixed values. Network types: 0 none, 1 Wi-Fi,
 * 2 mobile.
 */
public class NetworkStatus {

    /** Network type at start-up, see {@link NetworkUtils#getNetworkType(Context)}. */
    public static int status;
    public static boolean connected = true;

    /** Pages of a document per downloaded head file ("head_<id>_<n>.docin"). */
    public static final int pagesPerHead = 10;
    public static final int pagesPerBlock = pagesPerHead;

    public static String appKey = "YOUR_UMENG_APPKEY";
    public static String appSecret = "YOUR_UMENG_MESSAGE_SECRET";

    // Document reader modes: loaded at start from the "flash*" preferences, toggled and saved
    // back by the readers.
    public static boolean configChanging;
    public static boolean nightMode;
    public static boolean cutMode = true;
    public static boolean turnPage = true;
    public static boolean portraitMode = true;

    public static int dayBackgroundColor = 0xFFFFFFFF;
    public static int dayBgColor = dayBackgroundColor;
    public static int dayTextColor = 0xFF333333;
    public static int nightBackgroundColor = 0xFF1E1E1E;
    public static int nightBgColor = nightBackgroundColor;
    public static int nightTextColor = 0xFF8A8A8A;

    /** Whether the document on the preview screen is in the user's collection. */
    public static boolean collected;

    /** Time of the last phone-code request (0 when none is pending). */
    public static long lastTime;
    /** End of the phone-code resend countdown, in epoch ms (0 when none runs). */
    public static long countdownEnd;

    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }
}
