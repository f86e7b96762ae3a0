package app.cover;

/**
 * The logger of the shelf cover and sorting code (BookSorter.logger); one shared instance.
 */
public class CoverLogger {

    static final CoverLogger INSTANCE = new CoverLogger();

    public static CoverLogger getInstance() {
        return INSTANCE;
    }
}
