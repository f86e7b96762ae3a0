// Stand-in for the Baidu wallet's DebugConfig (payment service, not served by the registry): there is no
// wallet server to switch.
package com.baidu.wallet.core;

public class DebugConfig {
    private static final DebugConfig INSTANCE = new DebugConfig();

    public static DebugConfig getInstance() {
        return INSTANCE;
    }

    public void changeQA() {}
}
