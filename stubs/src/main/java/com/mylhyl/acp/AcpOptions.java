// Replacement for the runtime-permission library Acp (com.mylhyl.acp, not served by the registry): the permissions to ask for, and the words of its messages.
package com.mylhyl.acp;

/**
 * Acp.request reads only the permissions. The message and button texts are kept but never shown,
 * so no rationale or denied dialog appears, unlike the library, which shows them.
 */
public class AcpOptions {
    String[] permissions = new String[0];
    String rationalMessage, rationalBtn, deniedMessage, deniedCloseBtn, deniedSettingBtn;

    public static class Builder {
        private final AcpOptions options = new AcpOptions();

        public Builder setPermissions(String... permissions) {
            options.permissions = permissions;
            return this;
        }

        public Builder setRationalMessage(String message) {
            options.rationalMessage = message;
            return this;
        }

        public Builder setRationalBtn(String text) {
            options.rationalBtn = text;
            return this;
        }

        public Builder setDeniedMessage(String message) {
            options.deniedMessage = message;
            return this;
        }

        public Builder setDeniedCloseBtn(String text) {
            options.deniedCloseBtn = text;
            return this;
        }

        public Builder setDeniedSettingBtn(String text) {
            options.deniedSettingBtn = text;
            return this;
        }

        public AcpOptions build() {
            return options;
        }
    }
}
