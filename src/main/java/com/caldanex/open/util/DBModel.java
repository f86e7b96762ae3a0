/*
 * Persistence contract for untyped model objects: save yields a Uri, and the others yield an int.
 */
package com.caldanex.open.util;

import android.net.Uri;

public interface DBModel {

	public Uri save(Object model);

	public int delete(Object model);

	public int update(Object model);

}
