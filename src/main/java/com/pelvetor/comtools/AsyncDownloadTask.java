package com.pelvetor.comtools;

/** The shelf-era name of {@link task.BackgroundTask}, used by the plugin and font downloads. */
public abstract class AsyncDownloadTask<Params, Progress, Result> extends task.BackgroundTask<Params, Progress, Result> {

    /** Lets the helper that runs this task's transfer (FileDownloader) report its progress. */
    @SuppressWarnings("unchecked")
    public void publishProgress(Progress value) {
        Progress[] values = (Progress[]) java.lang.reflect.Array.newInstance(value.getClass(), 1);
        values[0] = value;
        publishProgress(values);
    }
}
