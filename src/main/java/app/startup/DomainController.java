package app.startup;

/**
 * The address each service host is reached at. No other address is configured, so each host is
 * reached under its own name and AppUtils.buildUrlBean leaves the URL as it is.
 */
public class DomainController {

    public String getWwwHost() {
        return "";
    }

    public String getDefaultIp() {
        return "";
    }

    public String getUploadHost() {
        return "upload.reader.example";
    }

    public String getDdHost() {
        return "files2.books.example";
    }

    public String getMobileHost() {
        return "mobile.reader.example";
    }
}
