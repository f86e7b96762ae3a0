/*
 * Loads shelf contents or purchase status through AutoPurchaseRequest and reports back through a
 * LoadCallback. With no network, loadShelf and checkPurchase call onResult(true) at once and send
 * no request. A shelf load parses the returned "set_list" into ShelfItem entries and delivers them
 * with onLoaded. A purchase check calls onLoaded(null) when the status is 1. Failures arrive as
 * onResult(false), and the listener is checked for null before each call.
 */
package com.pelvetor.newshelf;

import android.content.Context;

import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.network.BaseNetRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShelfDataLoader {

	private Context context;
	private String bookType;
	private JSONArray purchaseList;
	public LoadCallback listener;

	public ShelfDataLoader(Context context_, String bookType_) {
		context = context_;
		bookType = bookType_;
		
	}

	public void setPurchaseList(JSONArray list_) {
		purchaseList = list_;
	}

	public void setListener(LoadCallback l_) {
		listener = l_;
	}

	public void loadShelf() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			requestShelf();
		} else if (listener != null) {
			listener.onResult(true);
		}
	}

	public void checkPurchase() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			requestPurchaseStatus();
		} else if (listener != null) {
			listener.onResult(true);
		}
	}

	private void requestShelf() {
		final AutoPurchaseRequest request = new AutoPurchaseRequest();
		request.setPurchaseType(bookType);
		// Only type "2" gets the purchase list, matching the request body, which includes
		// "set_list" only for that type.
		if ("2".equals(bookType)) {
			request.setBookList(purchaseList);
		}
		request.setListner(new BaseNetRequest.Listener() {

			@Override
			public void onLocalData() {
			}

			@Override
			public void onFinish() {
				// Reads "set_list" from the response body and hands its JSON text to parseShelf.
				parseShelf(request.getBookListJson());
			}

			@Override
			public void onError(BaseNetRequest.ErrorType error) {
				if (listener != null) {
					listener.onResult(false);
				}
			}
		});
		request.startAsynchronized();
	}

	private void requestPurchaseStatus() {
		final AutoPurchaseRequest request = new AutoPurchaseRequest();
		request.setPurchaseType(bookType);
		// Here the list is set for every type, but the request body still sends it only when the
		// type is "2".
		request.setBookList(purchaseList);
		request.setListner(new BaseNetRequest.Listener() {

			@Override
			public void onLocalData() {
			}

			@Override
			public void onFinish() {
				// A status of 1 counts as success; a missing status reads as 0 and is reported as
				// onResult(false).
				if (request.isSuccess()) {
					if (listener != null) {
						listener.onLoaded(null);
					}
				} else {
					if (listener != null) {
						listener.onResult(false);
					}
				}
			}

			@Override
			public void onError(BaseNetRequest.ErrorType error) {
				if (listener != null) {
					listener.onResult(false);
				}
			}
		});
		request.startAsynchronized();
	}

	/**
	 * A JSON error is printed and reported as onResult(false); onLoaded is then not called.
	 */
	protected void parseShelf(String response) {
		ArrayList<ShelfItem> shelfList = new ArrayList<ShelfItem>();
		JSONArray books;
		try {
			books = new JSONArray(response);
			for (int i = 0; i < books.length(); i++) {
				// Each array element becomes one unselected item; a missing book_id or title
				// becomes an empty string through optString.
				JSONObject book = books.optJSONObject(i);
				String bookId = book.optString("book_id");
				String title = book.optString("title");
				ShelfItem item = new ShelfItem();
				item.setBookId(bookId);
				item.setTitle(title);
				item.setSelected(false);
				shelfList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onResult(false);
			}
			return;
		}
		if (listener != null) {
			listener.onLoaded(shelfList);
		}
	}

	public interface LoadCallback {
		public void onLoaded(ArrayList<ShelfItem> list);

		public void onResult(boolean b);
	}

}
