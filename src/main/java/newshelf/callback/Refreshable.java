/*
 * Single hook for components that can reload their content on request.
 */
package newshelf.callback;

public interface Refreshable  {
	public void refresh();
}
