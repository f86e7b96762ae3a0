// Stand-in for Umeng feedback's NotificationType (feedback service, not served by the registry).
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
