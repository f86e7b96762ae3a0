// Stand-in for the Weibo SSO SDK's configuration (Weibo sign-in/share service, not served by the registry).
package sso;

import android.content.Context;

public class SsoConfig {
    private Context context;
    private String appKey;
    private String sourceId;
    private String channelCode;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }
}
