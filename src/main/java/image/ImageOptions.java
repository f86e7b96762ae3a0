package image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelvetor.zlibrary.ui.android.R;

/**
 * Display options of the image loader, one set per kind of image: each shows its placeholder
 * while loading, for an empty URL and on failure, and caches in memory and on disk. Also usable
 * as a value (BookCover, Empty) through {@link #getOption()}.
 */
public enum ImageOptions {
    BookCover, Empty;

    private static DisplayImageOptions build(int placeholder) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        if (placeholder != 0) {
            b.showImageOnLoading(placeholder).showImageForEmptyUri(placeholder).showImageOnFail(placeholder);
        }
        return b.cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static final DisplayImageOptions coverOptions = build(R.drawable.default_book_cover);
    public static final DisplayImageOptions bookCoverOptions = coverOptions;
    public static final DisplayImageOptions BOOK_COVER = coverOptions;
    public static final DisplayImageOptions BOOK_COVER_OPTIONS = coverOptions;
    public static final DisplayImageOptions shelfOptions = coverOptions;
    public static final DisplayImageOptions articleOptions = coverOptions;
    public static final DisplayImageOptions bannerOptions = build(R.drawable.banner_default);
    public static final DisplayImageOptions placeholderOptions = build(R.drawable.default_shudan_item);
    public static final DisplayImageOptions avatarOptions = build(R.drawable.login_head_default);
    public static final DisplayImageOptions photoOptions = avatarOptions;
    public static final DisplayImageOptions iconOptions = build(R.drawable.icon_loading);
    public static final DisplayImageOptions emptyOptions = build(0);

    public DisplayImageOptions getOption() {
        return this == BookCover ? coverOptions : emptyOptions;
    }
}
