/*
 * Callbacks for reader action buttons, among them back to shelf, bookmark, delete, search, share,
 * TOC and buying.
 */
package reader.listener;

public interface ReaderActionListener {
    void onBackToShelfButton();

    void onBookMarkButton();

    void onClickDeleteButton();

    void onDaShangButton();

    void onOpenBookByOtherButton();

    void onOpenBookByWPSButton();

    void onSearchButton();

    void onShareButton();

    void onTOCButton();

    void onToBuyBookButton();
}
