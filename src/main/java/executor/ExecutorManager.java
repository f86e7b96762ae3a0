package executor;

import java.util.HashMap;
import java.util.Map;

import font.download.DownloadExecutor;

/** One download pool a name, made on first use: work of one name runs one job at a time, in order. */
public class ExecutorManager {

    private static final Map<String, DownloadExecutor> EXECUTORS = new HashMap<String, DownloadExecutor>();

    public static synchronized DownloadExecutor get(String name) {
        DownloadExecutor executor = EXECUTORS.get(name);
        if (executor == null) {
            executor = new DownloadExecutor(1, 1, 0L);
            EXECUTORS.put(name, executor);
        }
        return executor;
    }
}
