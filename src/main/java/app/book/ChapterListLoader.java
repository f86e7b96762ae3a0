/*
 * Loads one page of a book's chapter catalog and hands it to a listener. loadChapters first checks
 * connectivity and reports onResult(true) when offline. Otherwise a BookCatalogRequest for that
 * page runs, and on finish its chapter JSON is parsed into ChapterInfo2 objects, which are passed
 * with the page and record totals to onChapters. A request error reports onResult(false).
 * setListener must be called before loading.
 */
package app.book;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.book.net.BookCatalogRequest;
import app.bookstore.api.ApiRequest;

import util.NetworkUtils;

public class ChapterListLoader {

	public interface ChapterListListener {
		/**
		 * True means no network was available; false means the request itself failed.
		 */
		void onResult(boolean isNetworkError);
		void onChapters(ArrayList<ChapterInfo2> chapters, int totalPages, int totalRecords);
	}

	public Context context;
	public ChapterListListener listener;
	public String bookId;
	public ChapterListLoader(Context context, String bookId) {
		this.context = context;
		this.bookId = bookId;
	}

	public final void fetchChapters(int curpage) {
		final BookCatalogRequest request = new BookCatalogRequest();
		request.setBookId(bookId);
		request.setCurPage(curpage);
		request.setListener(new ApiRequest.RequestListener() {
			@Override
			public void onFinish() {
				String json = request.getChapters();
				int totalPages = request.getTotalPages();
				int totalRecords = request.getTotalRecords();
				parseChapters(json, totalPages, totalRecords);
			}

			@Override
			public void onError(ApiRequest.ErrorCode2 errorCode) {
				listener.onResult(false);
			}
		});
		request.start();
	}

	public void loadChapters(int curPage) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			fetchChapters(curPage);
		} else {
			listener.onResult(true);
		}
	}

	public void parseChapters(String chapters, int totalPages, int totalRecords) {
		ArrayList<ChapterInfo2> list = new ArrayList<ChapterInfo2>();
		try {
			// A parse failure is only logged, so onChapters still runs with whatever chapters were
			// parsed, possibly an empty list.
			JSONArray array = new JSONArray(chapters);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				ChapterInfo2 info = new ChapterInfo2();
				info.chapterId = object.optString("chapter_id", "");
				info.title = object.optString("title", "");
				// Missing mode and word_number values become -1, while missing string fields
				// become empty.
				info.mode = object.optInt("mode", -1);
				info.wordNumber = object.optInt("word_number", -1);
				info.obletecBookId = object.optString("obletec_bookid", "");
				info.obletecPrice = object.optString("obletec_price", "");
				info.obletecChapterId = object.optString("obletec_chapterid", "");
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onChapters(list, totalPages, totalRecords);
	}

	public void setListener(ChapterListListener listener) {
		this.listener = listener;
	}


}
