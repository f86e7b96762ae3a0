/*
 * Picks one process-wide executor when the class loads. If android.os.Build can be loaded, tasks
 * are posted to the Android main thread; otherwise each execute call runs its task on a thread
 * pool.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {

    public static final TaskExecutor instance = detectPlatform();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public static TaskExecutor detectPlatform() {
        try {
            // Only whether the class exists matters; the reflection lookup serves as the platform
            // test.
            Class.forName("android.os.Build");
            return new AndroidTaskExecutor();
        } catch (ClassNotFoundException ignored) {
        }
        return new TaskExecutor();
    }


    public void execute(Runnable runnable) {
        // A new executor is made on every call, so on the non-Android path each task gets its own
        // fresh cached pool.
        createExecutor().execute(runnable);
    }

    public Executor createExecutor() {
        return Executors.newCachedThreadPool();
    }


    public static class AndroidTaskExecutor extends TaskExecutor {

        @Override
        public Executor createExecutor() {
            return new MainThreadExecutor();
        }

        public static class MainThreadExecutor implements Executor {

            public final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(final Runnable command) {

                // The command runs later on the main looper's thread, not on the caller's thread.
                handler.post(command);

            }
        }
    }

}
