package app.cache;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvetor.cache.OpenByOtherAppUtil;
import com.pelvetor.newshelf.DocinShelf;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.io.File;

import app.plugin.PluginFileUtils;
import app.util.AppUtils;
import util.ToastUtil;

/**
 * Hands the document open in the reader to another app: any app for its type, or WPS Office.
 */
public class WpsHelper {

    /**
     * The path other apps get: the file itself when its name ends with the extension, else a
     * copy in the temp folder named with it (other apps tell the type from the name).
     */
    public static String prepareDocumentPath(File file, String extension) {
        if (TextUtils.isEmpty(extension) || file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
            return file.getPath();
        }
        File copy = PluginFileUtils.copyToTempDir(file.getPath(), file.getName() + "." + extension);
        return copy == null ? file.getPath() : copy.getPath();
    }

    /** Opens path with an app that handles its type; flags are added to the intent. */
    public static void openDocumentWith(Context context, BookMetaInfo book, String path, int flags) {
        String extension = book == null ? null : book.getFileExtension();
        Intent intent = AppUtils.createFileIntent(context, path,
                OpenByOtherAppUtil.getMimeType(new File(path), extension), Intent.ACTION_VIEW);
        intent.addFlags(flags);
        start(context, intent);
    }

    /** Opens path in WPS Office, which sends its close broadcast back to this app. */
    public static void openInWps(Context context, String path, BookMetaInfo book) {
        String extension = book == null ? null : book.getFileExtension();
        Intent intent = AppUtils.createFileIntent(context, path,
                OpenByOtherAppUtil.getMimeType(new File(path), extension), Intent.ACTION_VIEW);
        intent.setClassName(DocinShelf.packageName, DocinShelf.className);
        intent.putExtra(DocinShelf.OPEN_MODE, DocinShelf.NORMAL);
        intent.putExtra(DocinShelf.SEND_CLOSE_BROAD, true);
        intent.putExtra(DocinShelf.THIRD_PACKAGE, context.getPackageName());
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.show("目前没有找到支持打开该格式文档的应用");
        }
    }
}
