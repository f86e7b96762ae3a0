package util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads and clears the system clipboard of the application context. The home screen and the
 * bookshelf read it for a shared app link (docinbookiphone://...) and clear it afterwards.
 */
public final class ClipboardUtil {

    private ClipboardUtil() {
    }

    private static ClipboardManager manager() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The text of the first clipboard item, or "" when the clipboard holds no text. */
    public static String getText() {
        ClipboardManager clipboard = manager();
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    /** Empties the clipboard, so the same link is not handled twice. */
    public static void clear() {
        ClipboardManager clipboard = manager();
        if (clipboard == null) {
            return;
        }
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            }
        } catch (RuntimeException ignored) {
            // Some devices refuse clipboard access in the background; nothing to clear then.
        }
    }
}
