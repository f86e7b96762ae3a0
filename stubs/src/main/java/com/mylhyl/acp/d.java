// Replacement for the runtime-permission library Acp (com.mylhyl.acp, not served by the registry), under its obfuscated name d (AcpOptions); its builder is d.a_2.
package com.mylhyl.acp;

public class d {
    public static class a_2 {
        private final AcpOptions.Builder builder = new AcpOptions.Builder();

        /** permissions */
        public a_2 a(String[] permissions) {
            builder.setPermissions(permissions);
            return this;
        }

        /** rational message */
        public a_2 a(String message) {
            builder.setRationalMessage(message);
            return this;
        }

        /** rational button */
        public a_2 b(String text) {
            builder.setRationalBtn(text);
            return this;
        }

        /** denied message */
        public a_2 c(String message) {
            builder.setDeniedMessage(message);
            return this;
        }

        /** denied setting button */
        public a_2 d(String text) {
            builder.setDeniedSettingBtn(text);
            return this;
        }

        /** denied close button */
        public a_2 e(String text) {
            builder.setDeniedCloseBtn(text);
            return this;
        }

        public AcpOptions a() {
            return builder.build();
        }
    }
}
