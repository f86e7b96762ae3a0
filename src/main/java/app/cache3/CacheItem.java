/*
 * Mutable record of one cached file: its file and directory, path, size, timestamp and checked
 * flag.
 */
package app.cache3;

import java.io.File;

public class CacheItem {
    public long lastModified;
    public long bookId;
    public boolean checked;
    public File cacheFile;
    public String path;
    public long size;
    public File cacheDir;
}
