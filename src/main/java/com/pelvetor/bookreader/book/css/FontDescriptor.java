/*
 * Point size plus bold and italic flags for one element's font.
 */
package com.pelvetor.bookreader.book.css;

public class FontDescriptor {
	public float pointSize=27;
	public float relativePointSize=0;//相对点值
	public boolean italicTrait=false;
	public boolean boldTrait=false;
}
