// Stand-in for the DingTalk share SDK's DDMediaMessage (DingTalk share service, not served by the registry).
package com.android.dingtalk.share.ddsharemodule.message;

public class DDMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public byte[] mThumbData;
}
