/*
 * Network side of login collection. netLogin returns true, and getNetMaker creates a
 * CollectionNetMaker on first request.
 */
package com.pelvetor.collection;

public class CollectionNet {

	private CollectionNetMaker getNetMaker() {
		if (netMaker == null) {
			netMaker = new CollectionNetMaker();
		}
		return netMaker;
	}

	public boolean netLogin() {
		return true;
	}

	private CollectionNetMaker netMaker;
}
