/*
 * Shows shelf messages, error codes given as resource ids and a loading message, and exposes the
 * message bar.
 */
package newshelf.callback;

import net.simonvt.messagebar.MessageBar;

public interface ShelfMessages {
    void showMessage(String message);
    
    void showErrorCode(int resId);
    
    MessageBar getMessageBar();
    
    void showLoadingMessage();
}
