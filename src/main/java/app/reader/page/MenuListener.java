/*
 * Callbacks to show a menu at a vertical position with an anchor value, and to hide it.
 */
package app.reader.page;

public interface MenuListener {
	public void showMenuAt(int y,int anchor);
	public void hideMenu();
}
