/*
 * Checks that the hot-search list adapter builds its rows with the right resources, using
 * Robolectric. Four BookInfo rows are bound, and the rows at index 2 and 3 are inflated with no
 * convertView and no parent. Their rank text, title, author visibility, text colour and background
 * drawable are then compared against the resources named in R.
 */
package com.pelvetor.bookshop.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model3.BookInfo;

import com.pelvetor.zlibrary.ui.android.R;

/**
 * The hot search list writes its layout, view, colour and drawable ids as numbers: each must
 * resolve to the resource of that use, so that the first three ranks show the highlighted style.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesNumericIdsTest {

	@Test
	public void topThreeRanksTakeTheHighlightedColourAndBackground() {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<BookInfo> books = new ArrayList<>();
		// Four books are needed so that index 3 falls just past the top three ranks while index 2
		// is the last of them.
		for (int i = 0; i < 4; i++) {
			BookInfo book = new BookInfo();
			book.setTitle("book " + i);
			// Only the fourth book gets an empty author; that is the row the INVISIBLE author
			// check below expects.
			book.setAuthor(i == 3 ? "" : "author " + i);
			books.add(book);
		}
		BookSearchHotSearchListAdapter adapter = new BookSearchHotSearchListAdapter(books, context);

		View third = adapter.getView(2, null, null);
		View fourth = adapter.getView(3, null, null);
		TextView thirdRank = third.findViewById(R.id.tv_list_index);
		TextView fourthRank = fourth.findViewById(R.id.tv_list_index);

		// The rank shown is the position plus one, so index 2 reads "3".
		assertEquals("3", thirdRank.getText().toString());
		assertEquals("book 2", ((TextView) third.findViewById(R.id.tv_list_title)).getText().toString());
		assertEquals(View.INVISIBLE, fourth.findViewById(R.id.tv_list_author).getVisibility());
		assertEquals(context.getColor(R.color.text_on_accent), thirdRank.getCurrentTextColor());
		assertEquals(context.getColor(R.color.hot_rank_text), fourthRank.getCurrentTextColor());
		// This guards against both colour resources resolving to the same value, which would let
		// the two equality checks pass without telling the styles apart.
		assertNotEquals(thirdRank.getCurrentTextColor(), fourthRank.getCurrentTextColor());
		// shadowOf on the drawable reports the resource id it was created from, so the backgrounds
		// are matched by id rather than by pixels.
		assertEquals(R.drawable.hot_rank_top_bg, shadowOf(thirdRank.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.hot_rank_bg, shadowOf(fourthRank.getBackground()).getCreatedFromResId());
	}
}
