// Stand-in for the QQ SDK's IUiListener (QQ sign-in/share service, not served by the registry).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
