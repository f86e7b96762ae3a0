// Stand-in for Umeng feedback's UMFeedbackService (feedback service, not served by the registry):
// there is no feedback server, so no reply ever comes and the feedback screen is not opened.
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
    public static void enableNewReplyNotification(Context context, NotificationType type) {}

    public static void openUmengFeedbackSDK(Context context) {}
}
