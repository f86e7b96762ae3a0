package app.gesture2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetor.zlibrary.ui.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

/**
 * The reading settings that the reader's menus change (theme, night mode, page turning, font) are
 * kept in the preferences, so the next reader loads them; night mode inverts the theme's text
 * colour, and office documents keep a page-turn mode of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderReadingSettingsTest {

    @Test
    public void theChosenThemeTurnModeAndFontAreLoadedByTheNextReader() {
        Context context = RuntimeEnvironment.getApplication();
        ReaderSettings chosen = new ReaderSettings();
        // As MMBookReader.onThemeNightButton and setTurnPageAnim (for a text book) store them.
        chosen.setThemeType(3);
        chosen.setNightMode(1);
        chosen.setAnimationType(2, false);
        chosen.setChineseFont("Kai");

        ReaderSettings next = new ReaderSettings();
        next.load(context, false);
        assertEquals(3, next.getThemeType());
        assertTrue(next.isNightMode());
        assertEquals("Kai", next.getChineseFont());
        assertEquals(2, next.getAnimationType());
        assertTrue(next.getPageEffect() instanceof PageCurlRenderer.BottomCurlRenderer);
        assertEquals(AppContext.getColor(R.color.readbg4), next.getBackgroundColor());
        assertEquals(AppContext.getColor(R.color.readbg4_font) ^ 0xffffff, next.getTextColor());

        // An office document does not take the text books' turn mode: it scrolls (3) by default.
        next.load(context, true);
        assertTrue(next.isOfficeAnimation());
    }
}
