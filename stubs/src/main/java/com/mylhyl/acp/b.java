// Replacement for the runtime-permission library Acp (com.mylhyl.acp, not served by the registry), under its obfuscated name b (AcpListener): a() when granted, a(list) with the permissions refused.
package com.mylhyl.acp;

import java.util.List;

public interface b {
    void a();

    void a(List<String> deniedPermissions);
}
