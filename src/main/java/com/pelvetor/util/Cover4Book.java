/*
 * Plain holder pairing a name with a list of ThumbSP entries. The setter keeps the caller's list
 * object.
 */
package com.pelvetor.util;

import java.util.ArrayList;

public class Cover4Book {
	private String name;
	private ArrayList<ThumbSP> spList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<ThumbSP> getSpList() {
		return spList;
	}

	public void setSpList(ArrayList<ThumbSP> spList) {
		this.spList = spList;
	}
}
