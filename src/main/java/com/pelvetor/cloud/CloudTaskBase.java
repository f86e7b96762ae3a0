/*
 * Base for cloud tasks, keeping the given Context and a new CloudActions helper for subclasses to
 * read.
 */
package com.pelvetor.cloud;

import android.content.Context;

/**
 * 云同步基类
 */
public abstract class CloudTaskBase {

	Context context;
	CloudActions helper;

	public CloudTaskBase(Context context) {
		super();
		this.context = context;
		helper = new CloudActions();
	}

	protected Context getContext() {
		return context;
	}

	protected CloudActions getHelper() {
		return helper;
	}
}
