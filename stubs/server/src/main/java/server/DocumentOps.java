/*
 * Part of the replacement server (stubs/server): documents, categories, subscriptions and collections.
 */
package server;

public class DocumentOps {

    static void register(ReplacementServer server) throws java.io.IOException {
    }
}
