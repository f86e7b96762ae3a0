/*
 * Reads image data behind a content URI in two ways. decodeThumbnail opens the URI through the
 * ContentResolver and asks Glide's header parsers for the image orientation. openStream first
 * queries the URI for a file path, checks that the file is readable and non-empty, then opens it
 * as a file URI. The parsers and ArrayPool are passed straight to ImageHeaderParserUtils, while
 * the ThumbFileHelper and ContentQuerier supply file checks and the path query.
 */
package thumb;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public class ThumbStreamOpener {

    public final List<ImageHeaderParser> fetchers;
    public final ThumbFileHelper opener;
    public final ContentQuerier cursorSource;
    public final ArrayPool options;
    public final ContentResolver resolver;

    /**
     * Shared file helper used by the four-argument constructor.
     */
    public static final ThumbFileHelper DEFAULT_OPENER = new ThumbFileHelper();

    public ThumbStreamOpener(List<ImageHeaderParser> fetchers, ContentQuerier cursorSource,
                              ArrayPool options, ContentResolver resolver) {
        this(fetchers, DEFAULT_OPENER, cursorSource, options, resolver);
    }

    public ThumbStreamOpener(List<ImageHeaderParser> fetchers, ThumbFileHelper opener, ContentQuerier cursorSource,
                       ArrayPool options, ContentResolver resolver) {
        this.cursorSource = cursorSource;
        this.opener = opener;
        this.options = options;
        this.resolver = resolver;
        this.fetchers = fetchers;
    }

    /**
     * Returns -1 when the stream cannot be opened or read, including when the resolver throws a
     * NullPointerException. The stream is closed in every case, and a failure while closing is
     * ignored so it cannot replace the result.
     */
    public int decodeThumbnail(Uri uri){
        InputStream is = null;
        int orientation;
        try {
            is = resolver.openInputStream(uri);
            orientation = ImageHeaderParserUtils.getOrientation(fetchers, is, options);
        } catch (IOException | NullPointerException e) {
            // The failure is logged only when debug logging is on for this tag.
            if (Log.isLoggable("ThumbStreamOpener", Log.DEBUG)) {
                Log.d("ThumbStreamOpener", "Failed to open uri: " + uri, e);
            }
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
        return orientation;
    }


    /**
     * Reads column 0 of the first row. A null cursor or an empty result gives null, and the cursor
     * is closed before returning either way.
     */
    @Nullable
    public final String queryPath(@NonNull Uri uri) {
        Cursor cursor = cursorSource.query(uri);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Returns null rather than throwing when no path is found or the file is unreadable or empty.
     * A FileNotFoundException from the resolver passes through. A NullPointerException is turned
     * into a FileNotFoundException that keeps the original as its cause and names both URIs in the
     * message.
     */
    public InputStream openStream(Uri uri) throws FileNotFoundException {
        String path = queryPath(uri);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = opener.toFile(path);
        if (!isUsableFile(file)) {
            return null;
        }
        Uri fileUri = Uri.fromFile(file);
        try {
            return resolver.openInputStream(fileUri);
        } catch (NullPointerException e) {
            throw (FileNotFoundException) new FileNotFoundException("NPE opening uri: " + uri + " -> " + fileUri)
                    .initCause(e);
        }
    }

    /**
     * A zero-length file counts as unusable, so an empty file leads openStream to return null.
     */
    public final boolean isUsableFile(File file) {
        return opener.canRead(file) && 0 < opener.getLength(file);
    }

}
