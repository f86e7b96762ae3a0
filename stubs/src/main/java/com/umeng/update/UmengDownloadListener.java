// Stand-in for Umeng update's UmengDownloadListener (update service, not served by the registry).
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int status, String downloadFile);
}
