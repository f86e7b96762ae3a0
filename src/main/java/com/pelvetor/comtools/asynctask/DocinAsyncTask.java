package com.pelvetor.comtools.asynctask;

/** The book downloads' name of {@link task.BackgroundTask}. */
public abstract class DocinAsyncTask<Params, Progress, Result> extends task.BackgroundTask<Params, Progress, Result> {
}
