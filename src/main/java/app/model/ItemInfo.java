package app.model;

/**
 * One day of the sign-in list: id is the 1-based day, offset the lottery count, length the bonus,
 * visible marks a signed day and enabled a day that may still be signed again.
 */
public class ItemInfo {
    public int id;
    public int offset;
    public int length;
    public boolean visible;
    public boolean enabled;
}
