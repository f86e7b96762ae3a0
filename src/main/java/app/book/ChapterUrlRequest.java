/*
 * Asks the "chapterurl" endpoint for a chapter's download URL, sending book_id and chapter_id, and
 * exposes the response's status and chapter_url fields. ChapterDownloader reads both after the
 * request finishes.
 */
package app.book;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;

import app.util.AppConfig;

public class ChapterUrlRequest extends ApiRequest {
	
	public String bookId;
	public String chapterId;
	
	@Override
	public JSONObject buildBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("book_id", bookId);
			body.put("chapter_id", chapterId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	@Override
	public String getApiName() {
		return "chapterurl";
	}

	@Override
	public void onRequestMessage(String msg) {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public String getUrl() {
		return AppConfig.originalBookUrl;
	}
	
	/**
	 * optInt yields 0 when status is missing, which ChapterDownloader treats as success.
	 */
	public int getStatus() {
		return getBody().optInt("status");
	}
	public String getChapterUrl() {
		return getBody().optString("chapter_url");
	}
	
}
