/*
 * Database side of login collection, which ActionCollection calls with a username.
 */
package com.pelvetor.collection;

public class CollectionDB {
	
	public void collectLogin(String username) {
		
	}

}
