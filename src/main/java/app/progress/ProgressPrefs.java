package app.progress;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The page where a user left the preview of a document, one entry per document id. An entry
 * remembers whose page it is, so another user reading the same document starts at page 0.
 */
public class ProgressPrefs {

    static final String FILE = "PreviewReadProgress";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveProgress(Context context, int pageIndex, String documentId, String uid) {
        prefs(context).edit().putString(documentId, uid + ":" + pageIndex).apply();
    }

    /** The saved page of this user, or 0 when none is saved or another user saved it. */
    public static int getProgress(Context context, String documentId, String uid) {
        String value = prefs(context).getString(documentId, null);
        String prefix = uid + ":";
        if (value == null || !value.startsWith(prefix)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void removeProgress(Context context, String documentId) {
        prefs(context).edit().remove(documentId).apply();
    }
}
