/*
 * Callback that receives one Link together with a page number.
 */
package app.reader.style;

public interface LinkListener {
	void onLink(Link link, int pageNumer);
}
