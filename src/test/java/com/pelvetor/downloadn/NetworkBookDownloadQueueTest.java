/*
 * Runs BookDownloadManager with Task subclasses whose download and stopDownload only count their
 * calls, so the queue's order can be checked without a network. Events records every listener
 * callback as a line of text. The test adds two tasks and then another task with an id that is
 * already queued. It then stops the running task, checks that the next one starts, and checks that
 * the refusal and the cancellation both reached the listener.
 */
package com.pelvetor.downloadn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadFailType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The book download queue runs one task at a time, refuses a queued id, and moves on when one is stopped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkBookDownloadQueueTest {

    static class Task extends BookDownloadTask {
        /**
         * Counts the calls the manager makes to download and stopDownload.
         */
        int started;
        int stopped;

        Task(String id) {
            // The third argument becomes mFileName, and the test expects a:b?1 to come out as
            // a_b_1, so the ':' and '?' end up as '_'.
            super(id, BookDownloadUrl.createSingleDownloadUrl("epub", "http://127.0.0.1/" + id), "a:b?" + id);
        }

        @Override
        public String getFileOutputPath() {
            // The test returns the stored name unchanged, so the assert sees the conversion the
            // base class made.
            return mFileName;
        }

        @Override
        protected void download() {
            started++;
        }

        @Override
        public void stopDownload() {
            stopped++;
        }
    }

    static class Events implements BookDownloadListener {
        final List<String> log = new ArrayList<String>();

        public void onAddToTasks(String key) { log.add("add " + key); }
        public void onPrepareToDownload(String key) { log.add("prepare " + key); }
        public void onDownload(String key, int progress) { log.add("progress " + key + " " + progress); }
        public void onDownloadFinish(String key, String path) { log.add("finish " + key); }
        public void onDownloadFail(String key, DocinDownloadFailType reason) { log.add("fail " + key + " " + reason); }
        public void onUnZip(String key) { log.add("unzip " + key); }
    }

    @Test
    public void queueRunsOneTaskAtATimeAndMovesOnWhenStopped() {
        BookDownloadManager manager = new BookDownloadManager();
        Events events = new Events();
        manager.bindGobalDownloadListener(events);
        Task first = new Task("1");
        Task second = new Task("2");

        manager.addDownloadTask(first);
        manager.addDownloadTask(second);
        // A second task with id 1 is refused with AlreadyOnDownload while the first is still
        // queued.
        manager.addDownloadTask(new Task("1"));
        assertEquals(1, first.started);
        // The first task starts as soon as it is added, and the second waits behind it.
        assertEquals(0, second.started);
        assertTrue(events.log.contains("fail 1 AlreadyOnDownload"));
        assertEquals("a_b_1", first.getFileOutputPath());

        // Stopping task 1 calls its stopDownload, reports UserCancel and starts the next task in
        // the queue.
        manager.stopTask("1");
        assertEquals(1, first.stopped);
        assertEquals(1, second.started);
        assertTrue(events.log.contains("fail 1 UserCancel"));
        // The file type given to createSingleDownloadUrl is kept in the task's urls.
        assertEquals("epub", second.urls.get(0).getFileType());
    }
}
