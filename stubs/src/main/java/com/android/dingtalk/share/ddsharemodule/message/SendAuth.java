// Stand-in for the DingTalk share SDK's SendAuth (DingTalk share service, not served by the registry).
package com.android.dingtalk.share.ddsharemodule.message;

public class SendAuth {
    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 100;
        }
    }
}
