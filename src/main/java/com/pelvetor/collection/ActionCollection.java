/*
 * A lazily created singleton for login collection. actionLogin records the login through the
 * database delegate with an empty user name, then returns the network delegate's result. Each
 * delegate is created on first use.
 */
package com.pelvetor.collection;

public class ActionCollection {
	
	public static ActionCollection getInstance() {
		if (instance == null) {
			instance = new ActionCollection();
		}
		return instance;
	}
	
	private CollectionNet getNetDelegate() {
		if (net == null) {
			net = new CollectionNet();
		}
		return net;
	}

	private CollectionDB getDBDelegate() {
		if (db == null) {
			db = new CollectionDB();
		}
		return db;
	}
	
	public boolean actionLogin() {
		
		getInstance().getDBDelegate().collectLogin("");
		
		return getInstance().getNetDelegate().netLogin();
	}

	public static ActionCollection instance;
	private CollectionNet net;
	private CollectionDB db;
}
