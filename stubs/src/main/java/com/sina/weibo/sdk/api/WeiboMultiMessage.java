// Stand-in for the Weibo SDK's WeiboMultiMessage (Weibo sign-in/share service, not served by the registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
