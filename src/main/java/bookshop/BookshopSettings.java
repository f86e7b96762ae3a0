package bookshop;

/**
 * Bookstore state shared between the boutique and category tabs.
 */
public class BookshopSettings {
    /** Set when the category tab should scroll to its album part once it shows; cleared there. */
    public static boolean needLocateAlbum;
}
