/*
 * Abstract visitor with one callback for each of two result types: text and choice.
 */
package com.pelvetor.mupdf;

abstract class PassClickResultVisitor {
	public PassClickResultVisitor() {}

	public abstract void visitText(PassClickResultText result);
	public abstract void visitChoice(PassClickResultChoice result);
}
