/*
 * Wraps one single-thread executor, so page loads submitted to it run one at a time, in order.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewExecutor {
    public ExecutorService executor = Executors.newSingleThreadExecutor();
}
