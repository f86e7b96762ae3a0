// Stand-in for the DingTalk share SDK's BaseReq (DingTalk share service, not served by the registry).
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseReq {
}
