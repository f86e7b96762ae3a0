/*
 * Wraps a ThreadPoolExecutor that is built lazily from the three constructor values, with
 * keepAliveTime read as milliseconds. Because execute, remove and submit each go through
 * getExecutor, the pool is created on first use and reused after that, and tasks wait in an
 * unbounded FIFO queue.
 */
package font.download;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadExecutor {


    public ThreadPoolExecutor executor;
    // 核心线程数
    public int corePoolSize;
    // 线程池的最大线程数，它表示在线程池中最多能创建多少个线程
    public int maxPoolSize;
    // 表示的是线程的存活时间，当某个线程的空闲时间到达keepAliveTime，这个线程就会被销毁
    public long keepAliveTime;

    public DownloadExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime){
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveTime = keepAliveTime;
    }

     public ThreadPoolExecutor getExecutor(){
        if (executor == null){
            // Locking the class object rather than this instance makes every DownloadExecutor wait
            // on the same lock during first creation.
            synchronized (DownloadExecutor.class){
                if (executor == null){
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // The pool only adds threads beyond corePoolSize when its queue is full, and
                    // this queue never fills, so extra tasks wait here.
                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                    ThreadFactory factory = Executors.defaultThreadFactory();
                    ThreadPoolExecutor.AbortPolicy policy = new ThreadPoolExecutor.AbortPolicy();
                    // Bad sizes, such as a negative core, a max that is not positive or is below
                    // core, or a negative keep-alive, make this throw IllegalArgumentException on
                    // first use and not in the constructor.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, unit, queue, factory, policy);
                }
            }
        }
        return executor;
    }

     public void execute(Runnable runnable){
        // A null task is ignored here, while submit passes null on and the executor throws
        // NullPointerException.
        if (runnable == null)
            return;
        executor = getExecutor();
        executor.execute(runnable);
    }

    /**
     * Only removes a task still waiting in the queue; a running task keeps running. submit wraps
     * tasks, so passing the original Runnable does not remove those.
     */
    public void remove(Runnable runnable){
         executor = getExecutor();
         if (executor != null){
             executor.getQueue().remove(runnable);
         }
        
    }


    public Future<?> submit(Runnable runnable){
         executor = getExecutor();
         return executor.submit(runnable);
    }

}
