// Stand-in for the DingTalk share SDK's BaseResp (DingTalk share service, not served by the registry): a result's type and error code.
package com.android.dingtalk.share.ddsharemodule.message;

public abstract class BaseResp {
    public int mErrCode;

    public abstract int getType();
}
