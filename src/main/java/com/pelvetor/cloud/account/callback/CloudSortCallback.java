package com.pelvetor.cloud.account.callback;

/** The callback of the replayed shelf changes: only their success (and conversion) matter. */
public abstract class CloudSortCallback extends CloudCallback3 {
}
