package com.pelvetor.comtools;

/** The shelf-era name of {@link task.BackgroundTask}, used by the plugin and font downloads. */
public abstract class AsyncDownloadTask<Params, Progress, Result> extends task.BackgroundTask<Params, Progress, Result> {
}
