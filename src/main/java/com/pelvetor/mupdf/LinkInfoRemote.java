/*
 * Link carrying a file spec string, a page number and a new-window flag; acceptVisitor routes it
 * to visitRemote.
 */
package com.pelvetor.mupdf;

public class LinkInfoRemote extends LinkInfo
{
	final public String fileSpec;
	final public int pageNumber;
	final public boolean newWindow;

	public LinkInfoRemote(float l, float t,float r,float b,String f, int p, boolean n) {
		super(l,t,r,b);
		fileSpec = f;
		pageNumber = p;
		newWindow = n;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor)
	{
		visitor.visitRemote(this);
	}
}
