// Replacement for the runtime-permission library Acp (com.mylhyl.acp, not served by the registry): the answer to a request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
