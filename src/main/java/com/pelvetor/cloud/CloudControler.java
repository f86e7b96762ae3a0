package com.pelvetor.cloud;

import android.content.Context;

/**
 * Abstract base that keeps a Context and a CloudNetWorker made in the constructor, and exposes
 * both to subclasses through protected getters.
 */
public abstract class CloudControler {
	Context mConrext;
	CloudNetWorker worker;
	
	public CloudControler(Context context){
		this.mConrext = context;
		worker = new CloudNetWorker();
	}
	
	protected Context getContext(){
		return this.mConrext;
	}
	
	protected CloudNetWorker getNetworker(){
		return this.worker;
	}
}
