/*
 * Callbacks to open the Wi-Fi font dialog and to go back from it.
 */
package reader.listener;

public interface WiFiFontListener {
    void onOpenWiFiFontDialogButton();

    void onWiFiFontBackButton();
}
