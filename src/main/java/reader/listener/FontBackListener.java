/*
 * Single callback fired by the font-change back button.
 */
package reader.listener;

public interface FontBackListener {
    void onFontChangeBackButton();
}
