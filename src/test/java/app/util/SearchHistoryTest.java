/*
 * Checks SearchHistory's static calls on the application context: terms come back newest first,
 * trimmed and without duplicates, and each search type keeps and clears its own list.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.SearchHistory.SearchType;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	@Test
	public void newestTermComesFirstOnceAndTypesStayApart() {
		Context context = RuntimeEnvironment.getApplication();
		SearchHistory.addHistory(context, "tolstoy", SearchType.SEARCH_BOOK);
		SearchHistory.addHistory(context, " chekhov ", SearchType.SEARCH_BOOK);
		// Adding tolstoy again moves it ahead of chekhov instead of listing it twice, and chekhov
		// comes back without its spaces.
		SearchHistory.addHistory(context, "tolstoy", SearchType.SEARCH_BOOK);
		SearchHistory.addHistory(context, "thesis", SearchType.SEARCH_DOCUMENT);

		assertEquals(Arrays.asList("tolstoy", "chekhov"), SearchHistory.getHistory(context, SearchType.SEARCH_BOOK));
		assertEquals(Arrays.asList("thesis"), SearchHistory.getHistory(context, SearchType.SEARCH_DOCUMENT));

		SearchHistory.clearHistory(context, SearchType.SEARCH_BOOK);
		assertEquals(0, SearchHistory.getHistory(context, SearchType.SEARCH_BOOK).size());
	}
}
