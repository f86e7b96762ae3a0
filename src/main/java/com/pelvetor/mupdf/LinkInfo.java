/*
 * Base link record holding a clickable rectangle; its acceptVisitor does nothing, so visitors
 * ignore plain instances.
 */
package com.pelvetor.mupdf;

import android.graphics.RectF;

public class LinkInfo
{
	public final RectF rect;

	public LinkInfo(float l, float t, float r, float b)
	{
		rect = new RectF(l,t,r,b);
	}
	public void acceptVisitor(LinkInfoVisitor visitor) {}
}
