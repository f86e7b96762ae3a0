/*
 * Part of the replacement server (stubs/server): joins the areas' ops to the server, and points the
 * app's host settings (system properties, each defaulting in the app's code to the host it names)
 * at the server.
 */
package server;

public class Areas {

    static void register(ReplacementServer server) throws java.io.IOException {
        AccountOps.register(server);
        CloudOps.register(server);
        StoreOps.register(server);
        DocumentOps.register(server);
        MiscOps.register(server);
        ObletecOps.register(server);
    }

    /** Every host setting that a job's request goes through, pointed at the server. */
    static void pointApp(String base) {
        System.setProperty("app.server.api", base);
        System.setProperty("app.server.web", base);
        System.setProperty("app.server.address", "127.0.0.1");
        System.setProperty("app.server.files", base);
        System.setProperty("app.server.upload", base);
        System.setProperty("app.server.opensource", base);
        System.setProperty("app.server.service", base);
        System.setProperty("app.server.bookshop", base);
        System.setProperty("app.server.preview", base);
        System.setProperty("app.server.des", base + "des?page=");
        System.setProperty("app.server.catalog", base + "mobile/getContent.do");
        System.setProperty("app.server.thirdsource", base + "caldanex/");
        System.setProperty("app.server.thumbs", base + "caldanex/");
        System.setProperty("app.server.audio", base + "xmly");
        System.setProperty("app.server.survey", base + "survey.html");
        System.setProperty("app.server.obletec", base + "obletec/");
    }
}
