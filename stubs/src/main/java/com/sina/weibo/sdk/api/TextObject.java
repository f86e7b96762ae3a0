// Stand-in for the Weibo SDK's TextObject (Weibo sign-in/share service, not served by the registry).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
