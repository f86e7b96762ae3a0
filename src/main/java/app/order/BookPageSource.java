package app.order;

/**
 * Holds the carrier (obletec) user id that ChapterPurchase.fetchUserId receives for the
 * signed-in account.
 */
public class BookPageSource {
    public static String userId = "";
}
