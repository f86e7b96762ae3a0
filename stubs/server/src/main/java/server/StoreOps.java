/*
 * Part of the replacement server (stubs/server): the bookstore: books, catalogues, chapters, subjects, booklists, keywords, search, categories, channels, third-source lists, purchases, VIP and recharge.
 */
package server;

public class StoreOps {

    static void register(ReplacementServer server) throws java.io.IOException {
    }
}
