/*
 * Link carrying a page number that hands itself to the visitor's visitInternal method.
 */
package com.pelvetor.mupdf;

public class LinkInfoInternal extends LinkInfo
{
	final public int pageNumber;

	public LinkInfoInternal(float l, float t, float r, float b, int p) {
		super(l,t,r,b);
		pageNumber = p;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor)
	{
		visitor.visitInternal(this);
	}
}
