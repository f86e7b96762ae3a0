/*
 * Part of the replacement server (stubs/server): fonts, plugins, app update, online config, survey, book sources and OPDS, the third-source search API, audio albums and file downloads.
 */
package server;

public class MiscOps {

    static void register(ReplacementServer server) throws java.io.IOException {
    }
}
