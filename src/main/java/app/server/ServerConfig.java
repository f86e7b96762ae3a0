package app.server;

import app.util.AppConfig2;

/**
 * Where the page files of online documents (head_*.docin, page_*.docin) are fetched from.
 */
public class ServerConfig {

    static final ServerConfig INSTANCE = new ServerConfig();

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getFlashBaseUrl() {
        return System.getProperty("app.server.des", AppConfig2.DES_FILE_URL);
    }
}
