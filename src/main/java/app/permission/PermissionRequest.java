/*
 * Carries the permissions and texts for one PermissionManager request; Builder fills a single
 * instance field by field, and build hands back that same instance.
 */
package app.permission;

/**
 * The permissions to ask for and the texts shown when they are missing.
 */
public class PermissionRequest {

    /**
     * With this empty default, PermissionManager finds nothing missing and calls onGranted at
     * once.
     */
    public String[] permissions = new String[0];
    public String rationaleMessage;
    public String deniedMessage;
    public String goSettingText;
    public String cancelText;
    public String okText;

    public static class Builder {

        private final PermissionRequest request = new PermissionRequest();

        public Builder permissions(String... permissions) {
            // Keeps the array itself, so a caller passing its own array shares it with the
            // request.
            request.permissions = permissions;
            return this;
        }

        public Builder rationaleMessage(String message) {
            request.rationaleMessage = message;
            return this;
        }

        public Builder deniedMessage(String message) {
            request.deniedMessage = message;
            return this;
        }

        public Builder goSettingText(String text) {
            request.goSettingText = text;
            return this;
        }

        public Builder cancelText(String text) {
            request.cancelText = text;
            return this;
        }

        public Builder okText(String text) {
            request.okText = text;
            return this;
        }

        public PermissionRequest build() {
            // Returns the same object every time, so builder calls after build still change a
            // request already handed out.
            return request;
        }
    }
}
