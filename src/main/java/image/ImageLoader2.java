/*
 * Shows a remote image in an ImageView through the shared Universal Image Loader instance. Every
 * public method ends in one of the two load overloads; the others only forward to them with the
 * same arguments.
 */
package image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Loads a remote image into a view through the app's image loader, with an optional placeholder. */
public class ImageLoader2 {

    public static void load(Context context, String url, ImageView view) {
        // emptyOptions sets no placeholder images but still caches the image in memory and on
        // disk.
        ImageLoader.getInstance().displayImage(url, view, ImageOptions.emptyOptions);
    }

    public static void load(Context context, String url, ImageView view, int placeholderRes) {
        // Builds new options on each call. The one resource serves as the loading, empty-URL and
        // failure image, with both caches on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public static void displayImage(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void displayImage(Context context, String url, ImageView view, int placeholderRes) {
        load(context, url, view, placeholderRes);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public static void display(Context context, String url, ImageView view, int placeholderRes) {
        load(context, url, view, placeholderRes);
    }
}
