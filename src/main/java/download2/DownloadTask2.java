/*
 * Base for one download task. It holds the task id, request parameters, downloaded size, status
 * and owning manager, and leaves start, pause and cancel to subclasses. The constructor replaces
 * characters not allowed in file names and cuts the name to 30 characters.
 */
package download2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class DownloadTask2 {

    public String taskId;

    public int status;
    public ArrayList<NameValuePair> pairs;
    public long downloadedSize = 0;
    public DownloadTaskManager taskManager = null;

    public String fileName;

    /**
     * fileName must not be null: sanitizeFileName returns null for null, and the length check
     * would then throw.
     */
    public DownloadTask2(String taskId, ArrayList<NameValuePair> pairs, String fileName) {
        this.taskId = taskId;
        this.pairs = pairs;
        // Example: " a:b?c.pdf " becomes "a_b_c.pdf". Trimming happens after replacement and
        // before the 30-character cut.
        this.fileName = sanitizeFileName(fileName);
        if (this.fileName.length() > 30) {
            // 名字过长
            this.fileName = this.fileName.substring(0, 30);
        }
    }

    public abstract void start();

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getStatus() {
        return status;
    }

    public abstract void cancel();

    public void setDownloadedSize(long size) {
        this.downloadedSize = size;
    }

    public void setTaskManager(DownloadTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public abstract void pause();

    /***
     * 去除文件名中不合法的字符
     * 
     * @param name
     * @return
     */
    public final String sanitizeFileName(String name) throws PatternSyntaxException {
        String filename = null;
        if (name != null) {
            // The class covers the star, pipe, ASCII and full-width colon and question mark,
            // backslash, slash, angle brackets, straight quote and curly quotes. Each match
            // becomes one underscore, and the pattern is compiled again on every call.
            String regEx = "[*|:\\\\<>/?*|：”“？\"]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(name);
            filename = m.replaceAll("_").trim();
        }
        return filename;
    }
}
