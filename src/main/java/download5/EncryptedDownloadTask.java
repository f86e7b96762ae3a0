package download5;

import java.util.ArrayList;

import download.DocumentDownloadTask;
import download2.NameValuePair;

/**
 * Downloads an encrypted shelf book like any other (DocumentDownloadTask); the first pair's value is
 * the password it opens with.
 */
public class EncryptedDownloadTask extends DocumentDownloadTask {
    public final String password;

    public EncryptedDownloadTask(String taskId, ArrayList<NameValuePair> pairs, String path) {
        super(taskId, pairs, path);
        this.password = pairs.get(0).getValue();
    }
}
