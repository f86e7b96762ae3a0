/*
 * Turns bookshop server replies into entity objects and hands them to a caller-supplied listener,
 * calling it on the invoking thread before the method returns. Most methods follow the same path:
 * read the envelope, take named objects or arrays from body, create one entity per element, let
 * its fillObject read the fields, collect them in reply order, then pass everything to a single
 * onFinish call. The methods share no state and may be called in any order. The document-category
 * parser is the one method with a side effect: it can also store the category timestamp through
 * BSTools. parseBookshopBookChannelInfoForLocal returns its result instead of using a listener.
 */
package com.pelvetor.comtools;

import com.pelvetor.bookreader.settingView.FontInfo;
import com.pelvetor.bookshop.entity.ActiveMsg;
import com.pelvetor.bookshop.entity.BSBookChannel;
import com.pelvetor.bookshop.entity.BSBookSubject;
import com.pelvetor.bookshop.entity.BSBoutiqueSection;
import com.pelvetor.bookshop.entity.BookDetail;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.entity.BooksChanelCategory;
import com.pelvetor.bookshop.entity.DocumentBoutiquePage;
import com.pelvetor.bookshop.entity.DocumentCategory;
import com.pelvetor.bookshop.entity.DocumentSubscribeCategory;
import com.pelvetor.bookshop.entity.DocumentSubscribeInfo;
import com.pelvetor.bookshop.entity.HotMainInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.entity.PurcharseBookResponse;
import com.pelvetor.bookshop.entity.PurcharseRecord;
import com.pelvetor.bookshop.entity.PurcharseVipResponse;
import com.pelvetor.bookshop.entity.RechargeProduct;
import com.pelvetor.bookshop.entity.RechargeRecord;
import com.pelvetor.bookshop.entity.SearchKeyword;
import app.model3.ShudanInfo;
import com.pelvetor.bookshop.entity.UserAccountInfo;
import com.pelvetor.bookshop.entity.VipProductInfo;
import com.pelvetor.bookshop.entity.Voucher;
import com.pelvetor.bookstore.network.bean.BSBookSource;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWokerListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers for bookshop server replies. Apart from the two font parsers, every reply is an
 * envelope whose "result" string is "0000" on success, with the payload under "body". On success
 * the method builds entities and calls onFinish. Any other result, including "" when the key is
 * absent, goes unchanged to onError. A JSONException is caught, printed and reported as
 * onError(""), except in the VIP, account, purchase and download-url parsers, where it is only
 * printed and neither listener method is called.
 */
public class BSJsonParser {

	/**
	 * Reads body.source_list into BSBookSource entries. When body or the array is absent,
	 * optJSONObject or optJSONArray returns null, and the next call on it throws a
	 * NullPointerException. The catch handles only JSONException, so that exception reaches the
	 * caller and neither listener method runs. The same holds below wherever a body field is used
	 * without a null check.
	 */
	public static void parseDIYBookSourceListJSON(String jsonString, BSNetWokerListener.GetDIYBookSourceListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				
				ArrayList<BSBookSource> diySourceList = new ArrayList<BSBookSource> ();
				
				JSONArray diySourceArray = jsonResult.optJSONObject("body").optJSONArray("source_list");
				for (int i = 0; i < diySourceArray.length(); i++) {
					BSBookSource info = new BSBookSource();
					// getJSONObject throws when an entry is not an object. The exception leaves
					// the loop, the partly built list is dropped and onError gets "" instead of
					// onFinish. The same holds for every loop below that uses getJSONObject, apart
					// from the VIP list (see the class comment).
					info.fillObject(diySourceArray.getJSONObject(i));
					diySourceList.add(info);
				}
				
				listener.onFinish(diySourceList);

			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Passes the category timestamp, the categories and the subject names in one onFinish call.
	 * When isSaveTime is set, it then stores that timestamp. A missing category_timestamp gives ""
	 * from optString, and that "" is both delivered and saved.
	 */
	public static void parseDocumentCategoryListJSON(boolean isSaveTime, String jsonString, BSNetWokerListener.GetDocumentCategoryListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				
				String timestamp = jsonResult.optJSONObject("body").optString("category_timestamp");
				
				ArrayList<DocumentCategory> categoryList = new ArrayList<DocumentCategory> ();
				JSONArray category_lists = jsonResult.optJSONObject("body").optJSONArray("category_list");
	
				for (int i = 0; i < category_lists.length(); i++) {
					DocumentCategory category = new DocumentCategory();
					// optJSONObject returns null for a non-object entry instead of throwing, so
					// here a bad entry does not abort the parse. What happens to a null entry is
					// decided by DocumentCategory.fillObject.
					category.fillObject(category_lists.optJSONObject(i));
					categoryList.add(category);
				}
				
				ArrayList<String> subjects = new ArrayList<String>();
				JSONArray subjectsJA = jsonResult.optJSONObject("body").optJSONArray("subjects");
				// subjects is optional: without it the listener gets an empty list. category_list
				// above is used without a null check.
				if (subjectsJA != null) {
					for (int i = 0; i < subjectsJA.length(); i++) {
						subjects.add(subjectsJA.getString(i));
					}
				}
				
				listener.onFinish(timestamp, categoryList, subjects);
				
				// The save runs only after onFinish returns, so an exception thrown from the
				// listener skips it. The timestamp is stored under the "documentcategory" key
				// together with the logged-in user's ID, or "-1" when isLogin() is false. A new
				// CloudUserControler is built on every call, and ID is read only after the login
				// check passes.
				if(isSaveTime){
					CloudUserControler userControler = new CloudUserControler(DocinApplication.getInstance());
					String uid = "-1";
					if(userControler.isLogin()){
						uid = userControler.ID; 
					}
					BSTools.saveThisCategoryTimestamp(DocinApplication.getInstance().getApplicationContext(), "documentcategory", timestamp, uid);
				}

			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Hands the whole body object to HotMainInfo.fillObject, so HotMainInfo decides which fields
	 * it reads. An absent body reaches fillObject as null.
	 */
	public static void parseBookshopHotMainListJSON(String jsonString, BSNetWokerListener.GetBookshopHotMainListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				
				JSONObject jsonObj = jsonResult.optJSONObject("body");
				HotMainInfo hotMainInfo = new HotMainInfo();
				hotMainInfo.fillObject(jsonObj);

				listener.onFinish(hotMainInfo);

			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Reads body.source_channels into BooksChanelCategory entries in reply order.
	 */
	public static void parseBookshopBookCategoryListJSON(String jsonString, BSNetWokerListener.GetBookshopBookCategoryListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				
				ArrayList<BooksChanelCategory> sourceChannels = new ArrayList<BooksChanelCategory> ();
				
				JSONArray channelsJA = jsonResult.optJSONObject("body").optJSONArray("source_channels");
				for (int i = 0; i < channelsJA.length(); i++) {
					BooksChanelCategory sc = new BooksChanelCategory();
					sc.fillObject(channelsJA.getJSONObject(i));
					sourceChannels.add(sc);
				}
				
				listener.onFinish(sourceChannels);

			} else {
				listener.onError(result);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}

	}
	
	/**
	 * Reads body.hot_keywords, where each entry is an object filled into a SearchKeyword.
	 */
	public static void parseSearchHotKeywordListJSON(String jsonString, BSNetWokerListener.GetSearchHotKeywordListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				ArrayList<SearchKeyword> hotKeywords = new ArrayList<SearchKeyword>();
				
				JSONArray keywordsJA = jsonResult.optJSONObject("body").optJSONArray("hot_keywords");
				for (int i = 0; i < keywordsJA.length(); i++) {
					SearchKeyword sk = new SearchKeyword();
					sk.fillObject(keywordsJA.getJSONObject(i));
					hotKeywords.add(sk);
				}
				
				listener.onFinish(hotKeywords);
			} else {
				listener.onError(result);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}

	}
	
	/**
	 * The relative keywords are plain JSON strings rather than objects, so each element is read
	 * with getString and no entity is built.
	 */
	public static void parseSearchRelativeKeywordListJSON(String jsonString, BSNetWokerListener.GetSearchRelativeKeywordListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				
				ArrayList<String> relativeKeywords = new ArrayList<String> ();
				JSONArray keywordsJA = jsonResult.optJSONObject("body").optJSONArray("relative_keywords");
				for (int i = 0; i < keywordsJA.length(); i++) {
					relativeKeywords.add(keywordsJA.getString(i));
				}
				
				listener.onFinish(relativeKeywords);
			} else {
				listener.onError(result);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}

	}
	
	/**
	 * Same shape as the hot-keyword parser, but reads body.recommend_keywords.
	 */
	public static void parseSearchRecommendKeywordListJSON(String jsonString, BSNetWokerListener.GetSearchRecommendKeywordListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				ArrayList<SearchKeyword> recommKeywords = new ArrayList<SearchKeyword>();
				
				JSONArray keywordsJA = jsonResult.optJSONObject("body").optJSONArray("recommend_keywords");
				
				for (int i = 0; i < keywordsJA.length(); i++) {
					SearchKeyword sk = new SearchKeyword();
					sk.fillObject(keywordsJA.getJSONObject(i));
					recommKeywords.add(sk);
				}
				
				listener.onFinish(recommKeywords);
			} else {
				listener.onError(result);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Delivers paging data from body.page_info with the entries of body.source_books. A missing
	 * page_info is not checked: optJSONObject gives null, and that null is passed to
	 * PageInfo.fillObject.
	 */
	public static void parseBookshopBookDocumentListJSON(String jsonString, BSNetWokerListener.GetBookshopBookDocumentListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {

				PageInfo pageInfo = new PageInfo();
				ArrayList<BookDocumentInfo> booksDocuments = new ArrayList<BookDocumentInfo>();
				
				JSONObject pageInfoJO = jsonResult.optJSONObject("body").optJSONObject("page_info");
				pageInfo.fillObject(pageInfoJO);
				
				JSONArray bookDocumentJA = jsonResult.optJSONObject("body").optJSONArray("source_books");
				for (int i = 0; i < bookDocumentJA.length(); i++) {
	
					BookDocumentInfo bdInfo = new BookDocumentInfo();
					bdInfo.fillObject(bookDocumentJA.getJSONObject(i));
					booksDocuments.add(bdInfo);
				}
				
				listener.onFinish(pageInfo, booksDocuments);

			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Each source_books entry wraps the book under a "book" key, and only that inner object is
	 * filled. An entry without "book" passes null to fillObject. bookSource is set after
	 * fillObject, so THIRDSOURCE replaces anything fillObject may have written.
	 * parseBSBookListJson marks its books BOOKSHOP in the same way.
	 */
	public static void parseBookshopBookListJSONForSearch(String jsonString, BSNetWokerListener.GetBookshopBookListListenerForSearch listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				PageInfo pageInfo = new PageInfo();
				ArrayList<BookInfo> books = new ArrayList<BookInfo>();
				
				JSONObject pageInfoJO = jsonResult.optJSONObject("body").optJSONObject("page_info");
				pageInfo.fillObject(pageInfoJO);

				
				JSONArray booksJA = jsonResult.optJSONObject("body").optJSONArray("source_books");
				for (int i = 0; i < booksJA.length(); i++) {
	
					BookInfo book = new BookInfo();
					book.fillObject(booksJA.getJSONObject(i).optJSONObject("book"));
					book.bookSource = BookInfo.BookSource.THIRDSOURCE;
					books.add(book);
				}
				
				listener.onFinish(pageInfo, books);

			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Reads body.msg_list into ActiveMsg entries.
	 */
	public static void parseBookshopActiveMsgJSON(String jsonString, BSNetWokerListener.GetBookshopActiveMsgListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				JSONArray msgListJA = jsonResult.optJSONObject("body").optJSONArray("msg_list");
				ArrayList<ActiveMsg> msgs = new ArrayList<ActiveMsg>();
				for (int i = 0; i < msgListJA.length(); i++) {
					ActiveMsg msg = new ActiveMsg();
					msg.fillObject(msgListJA.getJSONObject(i));
					msgs.add(msg);
				}
				
				listener.onFinish(msgs);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * optInt with no default gives 0 when status is missing or not numeric. For example, a body of
	 * {} leads to onFinish(0). The collect and free-book parsers default to 1 instead.
	 */
	public static void parseBookshopUserComplaints(String jsonString, BSNetWokerListener.BookshopUserComplaintsListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				int status = jsonResult.optJSONObject("body").optInt("status");				
				listener.onFinish(status);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	
	/**
	 * Delivers paging data from body.page_info with the book lists in body.shudan_list. page_info
	 * may be null, and that null is passed straight to fillObject.
	 */
	public static void parseBookshopShudanChannelListJSON(String jsonString, BSNetWokerListener.GetBookshopShudanListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				PageInfo pageInfo = new PageInfo();
				ArrayList<ShudanInfo> shudanList = new ArrayList<ShudanInfo>();
				
				JSONObject pageInfoJO = jsonResult.optJSONObject("body").optJSONObject("page_info");
				pageInfo.fillObject(pageInfoJO);
				
				JSONArray shudanListJA = jsonResult.optJSONObject("body").optJSONArray("shudan_list");
				for (int i = 0; i < shudanListJA.length(); i++) {
	
					ShudanInfo shudanInfo = new ShudanInfo();
					shudanInfo.fillObject(shudanListJA.getJSONObject(i));
					shudanList.add(shudanInfo);
				}
				
				listener.onFinish(pageInfo, shudanList);

			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Builds the list header from body.shudan and its members from body.books. Both are delivered
	 * together in one onFinish call.
	 */
	public static void parseBookshopShudanDetailJSON(String jsonString, BSNetWokerListener.GetBookshopShudanDetailListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
		
			if ("0000".equals(result)) {
				ShudanInfo info = new ShudanInfo();
				ArrayList<BookDocumentInfo> list = new ArrayList<BookDocumentInfo>();
				
				JSONObject infoJO = jsonResult.optJSONObject("body").optJSONObject("shudan");
				info.fillObject(infoJO);
				
				JSONArray listJA = jsonResult.optJSONObject("body").optJSONArray("books");
				for (int i = 0; i < listJA.length(); i++) {
	
					BookDocumentInfo bookInfo = new BookDocumentInfo();
					bookInfo.fillObject(listJA.getJSONObject(i));
					list.add(bookInfo);
				}
				
				listener.onFinish(info, list);

			} else {
				listener.onError(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	
	/**
	 * Reads body.subscribe_list into DocumentSubscribeInfo entries.
	 */
	public static void parseBookshopSubscribeInfoJSON(String jsonString, BSNetWokerListener.GetDocumentSubscribeList listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				
				ArrayList<DocumentSubscribeInfo> infos = new ArrayList<DocumentSubscribeInfo>();

				JSONArray subscribe_lists = jsonResult.optJSONObject("body").optJSONArray("subscribe_list");
	

				for (int i = 0; i < subscribe_lists.length(); i++) {
					DocumentSubscribeInfo info = new DocumentSubscribeInfo();
					info.fillObject(subscribe_lists.getJSONObject(i));
					infos.add(info);
				}
				
				listener.onFinish(infos);

			} else {
				listener.onError(result);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	
	/**
	 * Reads body.refined_pages. Entries go through optJSONObject, so a non-object entry reaches
	 * fillObject as null instead of aborting the parse.
	 */
	public static void parseDocumentBotiqueInfoJSON(String jsonString, BSNetWokerListener.GetDocumentSubscribeBoutiqueListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				JSONArray refined_pages = jsonResult.optJSONObject("body").optJSONArray("refined_pages");
				
				if (refined_pages != null) {
					ArrayList<DocumentBoutiquePage> listInfos = new ArrayList<DocumentBoutiquePage>();
					for (int i = 0; i < refined_pages.length(); i++) {
						DocumentBoutiquePage boutiquePage = new DocumentBoutiquePage();
						boutiquePage.fillObject(refined_pages.optJSONObject(i));
						listInfos.add(boutiquePage);
					}

					listener.onFinish(listInfos);
				}
				else {
					// Here the envelope itself succeeded, so result still holds "0000". A reply
					// like {"result":"0000","body":{}} therefore calls onError("0000"), passing
					// the success code as the error value.
					listener.onError(result);
				}
				
			} else {
				listener.onError(result);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * Reads body.category_list into DocumentSubscribeCategory entries. This is a separate type
	 * from the DocumentCategory list parsed earlier.
	 */
	public static void parseDocumentSubscribeCategoryListJSON(String jsonString, BSNetWokerListener.GetDocumentSubscribeCategoryListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				
				ArrayList<DocumentSubscribeCategory> infos = new ArrayList<DocumentSubscribeCategory>();

				JSONArray category_lists = jsonResult.optJSONObject("body").optJSONArray("category_list");
	

				for (int i = 0; i < category_lists.length(); i++) {
					DocumentSubscribeCategory info = new DocumentSubscribeCategory();
					info.fillObject(category_lists.getJSONObject(i));
					infos.add(info);
				}
				
				listener.onFinish(infos);

			} else {
				listener.onError(result);
			}

			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * recommend_source is optional. When it is absent, onFinish still runs, with an empty list,
	 * rather than onError.
	 */
	public static void parseOldRecommendBookJSON(String jsonString, BSNetWokerListener.GetOldRecommendBookListener listener){
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {

				ArrayList<BSBookSource> recommendSource = new ArrayList<BSBookSource> ();
				JSONArray recommendSourceArray = jsonResult.optJSONObject("body").optJSONArray("recommend_source");

				if(recommendSourceArray != null){

					for (int i = 0; i < recommendSourceArray.length(); i++) {
						BSBookSource info = new BSBookSource();
						info.fillObject(recommendSourceArray.getJSONObject(i));
						recommendSource.add(info);
					}

				}

				listener.onFinish(recommendSource);


			} else {
				listener.onError(result);
			}


		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * The reply is a bare JSON array of font objects with no result envelope. The catch takes any
	 * Exception, so every failure ends in onError(null), not the "" used by the envelope parsers.
	 * Because onFinish runs inside the same try, an exception thrown by the listener is also
	 * caught, and onError(null) then follows the onFinish call.
	 */
	public static void parseFontListJSON(String jsonString, BSNetWokerListener.GetFontListListener listener){
		try {
			MM.sysout("font", "jsonString: "+jsonString);
			JSONArray jsonResult = new JSONArray(jsonString);
			ArrayList<FontInfo> fontInfos = new ArrayList<FontInfo> ();
			
			for (int i = 0; i < jsonResult.length(); i++) {
				FontInfo item = new FontInfo();
				item.fromJson(jsonResult.getJSONObject(i));
				MM.sysout("font", "item: "+item.getFontName()+", "+item.getFontId());
				fontInfos.add(item);
			}
			
			MM.sysout("font", "fontInfos: "+fontInfos.size());
			listener.onFinish(fontInfos);


		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(null);
		}
	}
	
	/**
	 * Reads download_url from the top level, with no result check. A reply without that key gives
	 * onFinish(""), not onError. onError(null) comes only from an exception, including one thrown
	 * by onFinish itself.
	 */
	public static void parseFontDownloadUrlJSON(String jsonString, BSNetWokerListener.GetFontUrlListener listener){
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("download_url");
			MM.sysout("font", "download_url: "+result);
			listener.onFinish(result);


		} catch (Exception e) {
			e.printStackTrace();
			listener.onError(null);
		}
	}
	
	/**
	 * top_tips defaults to "" and exchange_rate to 0 when absent. products is used without a null
	 * check. For example, a body holding only "products":[] gives onFinish("", 0, []).
	 */
	public static void parseBookshopRechargeListJSON(String jsonString, BSNetWokerListener.GetRechargeProductListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				
				String top_tips = jsonResult.optJSONObject("body").optString("top_tips", "");
				int exchange_rate = jsonResult.optJSONObject("body").optInt("exchange_rate", 0);
				JSONArray jsonArray = jsonResult.optJSONObject("body").optJSONArray("products");
				
				ArrayList<RechargeProduct> rechargeList = new ArrayList<RechargeProduct>();
				
				for (int i = 0; i<jsonArray.length(); i++) {
					RechargeProduct rechargeProduct = new RechargeProduct();
					rechargeProduct.fillObject(jsonArray.getJSONObject(i));
					rechargeList.add(rechargeProduct);
				}
				
				
				listener.onFinish(top_tips, exchange_rate, rechargeList);
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * The status fields have defaults: isvip false, expiry_date 0 (read as a long), docin_coin 0.
	 * vip_list is used without a null check. A body of {"vip_list":[]} gives onFinish(false, 0, 0,
	 * []).
	 */
	public static void parseBookshopVipListJSON(String jsonString,BSNetWokerListener.GetVipListListener listener){
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				
				boolean isVip = jsonResult.optJSONObject("body").optBoolean("isvip", false);
				long expiry_date = jsonResult.optJSONObject("body").optLong("expiry_date", 0);
				int docin_coin =jsonResult.optJSONObject("body").optInt("docin_coin", 0);
				
				JSONArray jsonArray = jsonResult.optJSONObject("body").optJSONArray("vip_list");
				
				ArrayList<VipProductInfo> productList = new ArrayList<VipProductInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					VipProductInfo product = new VipProductInfo();
					product.fillObject(jsonArray.getJSONObject(i));
					productList.add(product);
				}
				
				listener.onFinish(isVip, expiry_date, docin_coin, productList);
				
				
			} else {
				listener.onError(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both recharge_records and vouchers are optional and become empty lists when absent.
	 * page_info may be null when passed to fillObject, and voucher_text defaults to "". All four
	 * values go out in a single onFinish call.
	 */
	public static void parseBookshopRechargeRecordJSON(String jsonString, BSNetWokerListener.GetRechargeRecordListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				JSONArray recordsJA = jsonResult.optJSONObject("body").optJSONArray("recharge_records");
				ArrayList<RechargeRecord> records = new ArrayList<RechargeRecord>();
				if(recordsJA != null){
					for(int i=0;i<recordsJA.length();i++){
						RechargeRecord record = new RechargeRecord();
						record.fillObject(recordsJA.getJSONObject(i));
						records.add(record);
					}
				}
				
				JSONArray vouchersJA = jsonResult.optJSONObject("body").optJSONArray("vouchers");
				ArrayList<Voucher> vouchers = new ArrayList<Voucher>();
				if(vouchersJA != null){
					for(int i=0;i<vouchersJA.length();i++){
						Voucher voucher = new Voucher();
						voucher.fillObject(vouchersJA.getJSONObject(i));
						vouchers.add(voucher);
					}
				}
				
				JSONObject pageInfoObj = jsonResult.optJSONObject("body").optJSONObject("page_info");
				PageInfo pageInfo = new PageInfo();
				pageInfo.fillObject(pageInfoObj);
				
				String voucherText = jsonResult.optJSONObject("body").optString("voucher_text", "");
				
				listener.onFinish(voucherText, pageInfo, records, vouchers);
				
			} else {
				listener.onError(result);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}

	}
	
	/**
	 * purchase_records is optional and becomes an empty list when absent. page_info is filled even
	 * when it is null.
	 */
	public static void parseBookshopPurcharseRecordJSON(String jsonString, BSNetWokerListener.GetPurcharseRecordListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			
			if ("0000".equals(result)) {
				JSONObject pageInfoObj = jsonResult.optJSONObject("body").optJSONObject("page_info");
				PageInfo pageInfo = new PageInfo();
				pageInfo.fillObject(pageInfoObj);
				
				JSONArray recordsJA = jsonResult.optJSONObject("body").optJSONArray("purchase_records");
				ArrayList<PurcharseRecord> records = new ArrayList<PurcharseRecord>();
				if(recordsJA != null){
					for(int i=0;i<recordsJA.length();i++){
						PurcharseRecord record = new PurcharseRecord();
						record.fillObject(recordsJA.getJSONObject(i));
						records.add(record);
					}
				}
				
				listener.onFinish(pageInfo, records);
				
			} else {
				listener.onError(result);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}

	}
	
	/**
	 * book_detail and book_info are sibling objects under body, each filled into its own entity.
	 * Either one may be absent, in which case null goes to that fillObject.
	 */
	public static void parseBookshopBookDetailInfoJSON(String jsonString, BSNetWokerListener.GetBookshopBookDetailInfoListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				BookDetail detailInfo = new BookDetail();
				BookInfo bookInfo = new BookInfo();
				JSONObject detailJO = jsonResult.optJSONObject("body").optJSONObject("book_detail");
				JSONObject bookInfoJO = jsonResult.optJSONObject("body").optJSONObject("book_info");
				
				
				detailInfo.fillObject(detailJO);
				bookInfo.fillObject(bookInfoJO);
				
				listener.onFinish(detailInfo, bookInfo);
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
	}
	
	/**
	 * onFinish receives the raw reply string along with the parsed channel. That string is the
	 * full envelope, which is the input parseBookshopBookChannelInfoForLocal accepts.
	 */
	public static void parseBookshopBookChannelInfoJSON(String jsonString, BSNetWokerListener.GetBSBookChannelListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				BSBookChannel channelInfo = new BSBookChannel();
				JSONObject channelJO = jsonResult.optJSONObject("body");
				
				channelInfo.fillObject(channelJO);
				
				listener.onFinish(jsonString, channelInfo);
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}

	/**
	 * Does the same parse as parseBookshopBookChannelInfoJSON but without a listener. It returns
	 * the filled channel only when result is "0000". It returns null both for any other result and
	 * after a JSONException, so callers must check for null and cannot tell the two cases apart.
	 */
	public static BSBookChannel parseBookshopBookChannelInfoForLocal(String jsonString) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				BSBookChannel channelInfo = new BSBookChannel();
				JSONObject channelJO = jsonResult.optJSONObject("body");
				channelInfo.fillObject(channelJO);
				return channelInfo;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Reads body.boutique_sections into BSBoutiqueSection entries.
	 */
	public static void parseBSBoutiqueRecommendJson(String jsonString, BSNetWokerListener.GetBSBoutiqueRecommentListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				ArrayList<BSBoutiqueSection> list = new ArrayList<BSBoutiqueSection>();
				
				JSONArray listJA = jsonResult.optJSONObject("body").optJSONArray("boutique_sections");
				
				for (int i = 0; i < listJA.length(); i++) {
					BSBoutiqueSection data = new BSBoutiqueSection();
					data.fillObject(listJA.getJSONObject(i));
					list.add(data);
				}
				
				listener.onFinish(list);
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}
	
	
	/**
	 * status defaults to 1 when absent. The BookInfo entries from body.books get no bookSource
	 * assignment here, unlike the two book-list parsers.
	 */
	public static void parseBSFreeBookJson(String jsonString, BSNetWokerListener.GetBSFreeBookListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
								
				int status = jsonResult.optJSONObject("body").optInt("status", 1);
				
				ArrayList<BookInfo> list = new ArrayList<BookInfo>();
				JSONArray listJA = jsonResult.optJSONObject("body").optJSONArray("books");
				
				for (int i = 0; i < listJA.length(); i++) {
					BookInfo data = new BookInfo();
					data.fillObject(listJA.getJSONObject(i));
					list.add(data);
				}
				
				listener.onFinish(status, list);
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}
	
	
	/**
	 * Delivers paging data from body.page_info with the BSBookSubject entries of
	 * body.subject_list.
	 */
	public static void parseBSBookSubjectJson(String jsonString, BSNetWokerListener.GetBSBookSubjectListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				JSONObject pageInfoJO = jsonResult.optJSONObject("body").optJSONObject("page_info");
				PageInfo pageInfo = new PageInfo();
				pageInfo.fillObject(pageInfoJO);
				
				JSONArray subjectListJA = jsonResult.optJSONObject("body").optJSONArray("subject_list");
				ArrayList<BSBookSubject> subjectList = new ArrayList<BSBookSubject>();
				
				for (int i = 0; i < subjectListJA.length(); i ++) {
					BSBookSubject data = new BSBookSubject();
					data.fillObject(subjectListJA.getJSONObject(i));
					subjectList.add(data);
				}
				
				listener.onFinish(pageInfo, subjectList);
				
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}
	
	/**
	 * Fills the subject from body.subject and its books from body.books. No bookSource is set on
	 * these books.
	 */
	public static void parseBSBookSubjectDetailJson(String jsonString, BSNetWokerListener.GetBSBookSubjectDetailListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				
				JSONObject subjectJO = jsonResult.optJSONObject("body").optJSONObject("subject");
				BSBookSubject subject = new BSBookSubject();
				subject.fillObject(subjectJO);
				
				JSONArray booksJA = jsonResult.optJSONObject("body").optJSONArray("books");
				ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();

				for (int i = 0; i < booksJA.length(); i ++) {
					BookInfo data = new BookInfo();
					data.fillObject(booksJA.getJSONObject(i));
					bookList.add(data);
				}
				
				listener.onFinish(subject, bookList);
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}
	
	/**
	 * Each book is marked BOOKSHOP after fillObject, which replaces any value fillObject set. The
	 * search parser marks its books THIRDSOURCE instead.
	 */
	public static void parseBSBookListJson(String jsonString, BSNetWokerListener.GetBSBookListListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				JSONObject pageInfoJO = jsonResult.optJSONObject("body").optJSONObject("page_info");
				PageInfo pageInfo = new PageInfo();
				pageInfo.fillObject(pageInfoJO);
				
				JSONArray bookListJA = jsonResult.optJSONObject("body").optJSONArray("books");
				ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
				
				for (int i = 0; i < bookListJA.length(); i ++) {
					BookInfo book = new BookInfo();
					book.fillObject(bookListJA.getJSONObject(i));
					book.bookSource = BookInfo.BookSource.BOOKSHOP;
					bookList.add(book);
				}
				
				listener.onFinish(pageInfo, bookList);
				
				
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}
	
	
	/**
	 * Hands the whole body to UserAccountInfo.fillObject, so UserAccountInfo decides which fields
	 * it reads.
	 */
	public static void parseUserAccountInfo(String jsonString, BSNetWokerListener.GetUserAccountInfoListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				UserAccountInfo info = new UserAccountInfo();
				JSONObject jsonObj = jsonResult.optJSONObject("body");
				info.fillObject(jsonObj);
				listener.onFinish(info);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills the whole body into a PurcharseBookResponse, which is delivered as a single object.
	 */
	public static void parseBSPurcharseBooksJSON(String jsonString, BSNetWokerListener.PurcharseBSBookListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				PurcharseBookResponse response = new PurcharseBookResponse();
				response.fillObject(jsonResult.optJSONObject("body"));
				listener.onFinish(response);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing download_url gives "", so onFinish can receive an empty string, and callers must
	 * check it before use.
	 */
	public static void parseObtainBookDownloadUrlJSON(String jsonString, BSNetWokerListener.ObtainBookDownloadUrlListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				String downloadUrl = jsonResult.optJSONObject("body").optString("download_url", "");
				listener.onFinish(downloadUrl);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fills the whole body into a PurcharseVipResponse, which is delivered as a single object.
	 */
	public static void parsePurcharseVipProductJSON(String jsonString, BSNetWokerListener.PurcharseVIPProductListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				JSONObject object = jsonResult.optJSONObject("body");
				PurcharseVipResponse response = new PurcharseVipResponse();
				response.fillObject(object);
				
				listener.onFinish(response);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * status defaults to 1 when absent: body {} gives onFinish(1), and {"status":0} gives
	 * onFinish(0).
	 */
	public static void parseCollectBookshopBookJSON(String jsonString, BSNetWokerListener.CollectBookshopBookListener listener) {
		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				int status = jsonResult.optJSONObject("body").optInt("status", 1);
				listener.onFinish(status);
			} else {
				listener.onError(result);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			listener.onError("");
		}
		
	}
	
}
