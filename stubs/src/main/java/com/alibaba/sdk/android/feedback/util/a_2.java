// Stand-in for Alibaba feedback's error type (obfuscated name util.a_2) (feedback service, not served by the registry).
package com.alibaba.sdk.android.feedback.util;

public enum a_2 {
    NETWORK
}
