/*
 * Each link subclass calls one of these from acceptVisitor; plain LinkInfo calls none.
 */
package com.pelvetor.mupdf;

public abstract class LinkInfoVisitor
{
	public abstract void visitInternal(LinkInfoInternal li);
	public abstract void visitExternal(LinkInfoExternal li);
	public abstract void visitRemote(LinkInfoRemote li);
}
