// Stand-in for the DingTalk share SDK's SendMessageToDD (DingTalk share service, not served by the registry).
package com.android.dingtalk.share.ddsharemodule.message;

public class SendMessageToDD {
    public static class Req extends BaseReq {
        public DDMediaMessage mMediaMessage;
    }
}
