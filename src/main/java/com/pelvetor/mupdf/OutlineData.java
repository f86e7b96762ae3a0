/*
 * Shared holder for an outline's items and a position: get creates an empty instance on first use,
 * and set replaces it, with null making the next get start fresh.
 */
package com.pelvetor.mupdf;

public class OutlineData {
  public OutlineItem items[];
  public int position;
  private static OutlineData singleton = null;
  public static OutlineData get() {
    if (singleton == null) singleton = new OutlineData();
    return singleton;
  }
  public static void set(OutlineData singleton) {
	  OutlineData.singleton = singleton;
  }
}
