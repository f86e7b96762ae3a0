// Stand-in for the DingTalk share SDK's DDWebpageMessage (DingTalk share service, not served by the registry).
package com.android.dingtalk.share.ddsharemodule.message;

public class DDWebpageMessage implements DDMediaMessage.IMediaObject {
    public String mUrl;
}
