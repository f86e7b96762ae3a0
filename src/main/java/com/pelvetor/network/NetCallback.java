/*
 * Defines the callback types that network code uses to return results. The interface itself
 * declares only onError(String). Each nested abstract class implements it and adds one or more
 * result methods, named onData or onFinish, whose parameters carry the parsed models. A caller
 * subclasses the matching nested type and must implement both onError and the result method, as
 * NetWorker does with an anonymous AccountInfoCallback.
 */
package com.pelvetor.network;

import com.pelvetor.bookreader.book.download.ChapterInfo2;
import com.pelvetor.bookreader.settingView.FontInfo;
import com.pelvetor.bookshop.model.ActivityBanner;
import com.pelvetor.bookshop.model.Article;
import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.BookListResult;
import com.pelvetor.bookshop.model.BookShudan;
import com.pelvetor.bookshop.model.BoutiqueList;
import com.pelvetor.bookshop.model.CategoryInfo;
import com.pelvetor.bookshop.model.Category;
import com.pelvetor.bookshop.model.Channel;
import com.pelvetor.bookshop.model.DocumentResult;
import com.pelvetor.bookshop.model.Gift;
import com.pelvetor.bookshop.model.HomePage;
import com.pelvetor.bookshop.model.ItemSource;
import com.pelvetor.bookshop.model.MonthProduct;
import com.pelvetor.bookshop.model.OrderInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.model.PurchaseRecord;
import com.pelvetor.bookshop.model.PurchaseRecord2;
import com.pelvetor.bookshop.model.RechargeOption;
import com.pelvetor.bookshop.model.RechargeRecord;
import com.pelvetor.bookshop.model.SearchKeyword;
import com.pelvetor.bookshop.model.SubscribeCategory;
import com.pelvetor.bookshop.model.Subject;
import com.pelvetor.bookshop.model.Subscription;
import com.pelvetor.bookshop.model.UserInfo2;
import com.pelvetor.bookshop.model.VipProduct;
import com.pelvetor.bookshop.model.VipStatus;
import com.pelvetor.newshelf.sign.SignRecord;
import com.pelvetor.network.model.AppInfo;
import com.pelvetor.network.model.BookSource;
import com.pelvetor.network.model.CollectionDocument;

import java.util.ArrayList;

public interface NetCallback {
	/**
	 * Classes nested in an interface are implicitly public and static, so they can be subclassed
	 * anonymously without any outer instance.
	 */
	abstract class IntStringCallback implements NetCallback {
		public abstract void onData(int code, String msg);
	}

	/**
	 * Same shape as StringOnlyCallback, onData with one String, but the two are separate types and
	 * a method that takes one will not accept the other.
	 */
	abstract class StringCallback implements NetCallback {
		public abstract void onData(String url);
	}

	abstract class DocumentResultCallback implements NetCallback {
		public abstract void onFinish(DocumentResult result);
	
	}

	abstract class BookDocumentPageCallback implements NetCallback {
		public abstract void onFinish(PageInfo pageInfo,
				ArrayList<BookDocument> list);
	}
	
	/**
	 * Restating onError as abstract changes nothing for subclasses, which must implement it anyway
	 * because it comes from the interface.
	 */
	abstract class ArticleListCallback implements NetCallback {
		public abstract void onFinish(PageInfo pageInfo, ArrayList<Article> list);
	
		@Override
		public abstract void onError(String error);
	
	}

	abstract class BookDocumentCallback implements NetCallback {
		public abstract void onFinish(BookDocument bookDocument);
	
	}

	/**
	 * Three lists arrive in a fixed order, one of BookDocument and then two of BookInfo; only
	 * their position tells the last two apart.
	 */
	abstract class BookDocumentListsCallback implements NetCallback {
		public abstract void onFinish(ArrayList<BookDocument> arrayList,
				ArrayList<BookInfo> arrayList2, ArrayList<BookInfo> arrayList3);
	
	}

	abstract class SubscriptionListCallback implements NetCallback {
		public abstract void onFinish(ArrayList<Subscription> arrayList);
	
		@Override
		public abstract void onError(String error);
	
	}

	abstract class SubscribeCategoryListCallback implements NetCallback {
		public abstract void onFinish(ArrayList<SubscribeCategory> arrayList);
	
		@Override
		public abstract void onError(String error);
	
	}

	abstract class SearchKeywordListCallback implements NetCallback {
		public abstract void onFinish(ArrayList<SearchKeyword> categoryList);
	
	}

	abstract class MonthProductListCallback implements NetCallback {
		public abstract void onFinish(ArrayList<MonthProduct> arr);
	
	}

	/**
	 * Receives a PageInfo with a BookInfo list; PairCallback and BookInfoPageErrorCallback take
	 * the same arguments but are distinct types.
	 */
	abstract class BookInfoPageCallback implements NetCallback {
		public abstract void onData(PageInfo pageInfo,
				ArrayList<BookInfo> bookList);
	
	}

	abstract class BookListResultCallback implements NetCallback {
		public abstract void onFinish(BookListResult bookListResult);
	
	}

	abstract class PurchaseRecordListCallback implements NetCallback {
		public abstract void onFinish(PageInfo pageInfo,
				ArrayList<PurchaseRecord> record);
	
	}

	abstract class VipStatusCallback implements NetCallback {
		public abstract void onFinish(VipStatus vipStatus);
	
	}

	abstract class AccountInfoCallback implements NetCallback {
		public abstract void onFinish(UserInfo2 userInfo);
	
	}

	abstract class OrderInfoCallback implements NetCallback {
		public abstract void onFinish(int status, String statusmsg,
				OrderInfo orderInfo);
	
	}

	/**
	 * onFinish takes an int, three longs and a BookInfo; the three longs are told apart only by
	 * position.
	 */
	abstract class IntLongsBookInfoCallback implements NetCallback {
		public abstract void onFinish(int code, long value1, long value2,
				long value3, BookInfo bookInfo);
	
	}

	abstract class BoolCallback implements NetCallback {
		public abstract void onData(boolean result);
	
	}

	/**
	 * onFinish takes four values in order: a boolean, a long, an int and a VipProduct list.
	 */
	abstract class BoolLongCallback implements NetCallback {
		public abstract void onFinish(boolean success, long lastModify,
				int accuracy, ArrayList<VipProduct> products);
	
	}

	abstract class BannerListCallback implements NetCallback {
		public abstract void onData(ArrayList<ActivityBanner> bannerList);
	
		@Override
		public abstract void onError(String error);
	
	}

	/**
	 * Adds onCollectError beside onError; it is varargs, so the array an implementer receives may
	 * be empty.
	 */
	abstract class CollectionSyncCallback implements NetCallback {
		public abstract void onFinish(ArrayList<CollectionDocument> list,
				String syncResult);
	
		public abstract void onCollectError(String... error);
	
	}

	/**
	 * One of four callbacks with the signature onData(int), with IntCallback, IntCallback4 and
	 * StatusCallback; they are separate types and not interchangeable.
	 */
	abstract class CountCallback implements NetCallback {
		public abstract void onData(int count);
	
	}

	/**
	 * Signals completion with no data; failures still arrive through onError.
	 */
	abstract class EmptyCallback implements NetCallback {
		public abstract void onData();
	
	}

	abstract class BookShudanListCallback implements NetCallback {
		public abstract void onData(PageInfo pageInfo,
				ArrayList<BookShudan> bookShudanList);
	
	}

	abstract class BookShudanCallback implements NetCallback {
		public abstract void onData(BookShudan dan, ArrayList<BookInfo> list);
	
	}

	/**
	 * Five CategoryInfo lists, told apart only by their position from first to fifth.
	 */
	abstract class FiveListCallback implements NetCallback {
		public abstract void onData(ArrayList<CategoryInfo> first,
				ArrayList<CategoryInfo> second, ArrayList<CategoryInfo> third,
				ArrayList<CategoryInfo> fourth, ArrayList<CategoryInfo> fifth);

	}

	/**
	 * The final modifier on an abstract method's parameter is not part of the signature, so
	 * overriding methods may leave it off.
	 */
	abstract class FlagListCallback implements NetCallback {
		public abstract void onData(PageInfo p, boolean fee, final ArrayList<ChapterInfo2> list);

	}

	abstract class SubjectListCallback implements NetCallback {
		public abstract void onData(PageInfo pageInfo,
				ArrayList<Subject> bookList);
	
	}

	abstract class SubjectCallback implements NetCallback {
		public abstract void onData(Subject subject, ArrayList<BookInfo> list);
	
	}

	/**
	 * BoutiqueBannerCallback, BoutiqueBannerCallback2 and BoutiqueBannerCallback3 share one
	 * signature, a BoutiqueList list then an ActivityBanner list, yet are three unrelated types.
	 */
	abstract class BoutiqueBannerCallback implements NetCallback {
		public abstract void onData(ArrayList<BoutiqueList> list,
				ArrayList<ActivityBanner> arrayList3);
	
	}

	abstract class BoutiqueBannerCallback2 implements NetCallback {
		public abstract void onData(ArrayList<BoutiqueList> itemlist,
				ArrayList<ActivityBanner> bannerlist);
	
	}

	abstract class BoutiqueBannerCallback3 implements NetCallback {
		public abstract void onData(ArrayList<BoutiqueList> list,
				ArrayList<ActivityBanner> arrayList3);
	
	}

	/**
	 * Nine values arrive in declared order: seven ints, one String and one SignRecord list.
	 * Swapping two int arguments still compiles, so the order must match the caller exactly.
	 */
	abstract class IntBatchCallback implements NetCallback {

		public abstract void onData(int jifen, int xueliang, int signdays, String signcode, int createdays, int ordernums, int spentmoney, ArrayList<SignRecord> recordlist, int hasshare);
	}

	abstract class IntCallback4 implements NetCallback {
		public abstract void onData(int status);
	}

	abstract class StatusCallback implements NetCallback {
		public abstract void onData(int status);
	}

	abstract class IntListCallback implements NetCallback {
		public abstract void onData(int count, ArrayList<BookInfo> list);
	
	}

	abstract class IntStringDocumentCallback implements NetCallback {
		public abstract void onData(int count, String startid, BookDocument bookDocument);
	}
	
	abstract class IntListIntCallback implements NetCallback {
		public abstract void onData(int count, ArrayList<Integer> list, int max);
	
	}

	abstract class IntCallback implements NetCallback {
		public abstract void onData(int count);
	
	}

	/**
	 * Takes BoutiqueInfo from app.model3, named here in full, whereas ItemsCallback takes
	 * BoutiqueList items.
	 */
	abstract class ItemsCallback2 implements NetCallback {
		public abstract void onData(ArrayList<app.model3.BoutiqueInfo> list);
	
	}

	abstract class ItemsCallback 	implements NetCallback {
		public abstract void onData(ArrayList<BoutiqueList> boutiquelists);
	
	}

	/**
	 * onFinish takes five values in order: an int, a long, two Strings and another int.
	 */
	abstract class LongStringCallback implements NetCallback {

		public abstract void onFinish(int orderid, long found, String content, String body, int check);
	}

	abstract class ChannelListCallback implements NetCallback {
		public abstract void onData(ArrayList<Channel> channelsList);
	
	}

	abstract class PairCallback implements NetCallback {
		public abstract void onData(PageInfo p, ArrayList<BookInfo> list);
	
	}
	
	/**
	 * Two ints in a fixed order, count then startid; IntPairCallback2 has the same int-int shape
	 * as a separate type.
	 */
	abstract class IntPairCallback implements NetCallback {
		public abstract void onData(int count, int startid);
	}
	
	abstract class IntPairCallback2 implements NetCallback {
		public abstract void onData(int status, int max);
	
	}

	/**
	 * Delivers a BookDetail together with a BookInfo; onError is restated and must be implemented
	 * as with every other type here.
	 */
	abstract class BookDetailCallback implements NetCallback {
		public abstract void onFinish(BookDetail bookinfo, BookInfo bookInfo2);

		@Override
		public abstract void onError(String error);
	
	}

	abstract class ItemSourceListCallback implements NetCallback {
		@Override
		public abstract void onError(String error);
	
		public abstract void onData(PageInfo pageInfo,
				ArrayList<ItemSource> itemList);
	
	}

	abstract class BookInfoPageErrorCallback implements NetCallback {
		@Override
		public abstract void onError(String error);
	
		public abstract void onData(PageInfo p, ArrayList<BookInfo> blist);
	
	}

	abstract class PurchaseRecord2ListCallback implements NetCallback {
		public abstract void onFinish(PageInfo pageInfo,
				ArrayList<PurchaseRecord2> record);
	
	}

	/**
	 * Four values in order: a level string, a PageInfo, a RechargeRecord list and a Gift list.
	 */
	abstract class RechargeRecordCallback implements NetCallback {
		public abstract void onFinish(String level, PageInfo pageInfo,
				ArrayList<RechargeRecord> records, ArrayList<Gift> items);
	
	}

	abstract class SettingsListCallback implements NetCallback {
		public abstract void onData(ArrayList<FontInfo> list);
	
	}

	abstract class StringCallback2 implements NetCallback {
		public abstract void onFinish(String serveraddr);
	
		@Override
		public abstract void onError(String error);
	
	}

	abstract class StringErrorCallback implements NetCallback {
		public abstract void onFinish(String path);
	
		@Override
		public abstract void onError(String error);
	
	}

	abstract class GiftListStringCallback implements NetCallback {
		@Override
		public abstract void onError(String error);
	
		public abstract void onFinish(ArrayList<Gift> list, String content);
	
	}

	abstract class GiftListCallback implements NetCallback {
		@Override
		public abstract void onError(String error);
	
		public abstract void onFinish(ArrayList<Gift> list);
	
	}

	abstract class StringIntListCallback implements NetCallback {
		public abstract void onFinish(String serverlevel, int percent,
				ArrayList<RechargeOption> options);
	
	}

	abstract class StringListCallback implements NetCallback {
		public abstract void onData(String level, ArrayList<BookInfo> bookList);

	}

	/**
	 * Delivers a category id, a Category list and a String list; declaring onError first has no
	 * effect on the order of calls.
	 */
	abstract class StringListCallback2 implements NetCallback {
		@Override
		public abstract void onError(String error);
	
		public abstract void onFinish(String categoryId,
				ArrayList<Category> categoryList, ArrayList<String> zt);

	}

	abstract class StringListErrCallback implements NetCallback {
		@Override
		public abstract void onError(String error);
	
		public abstract void onData(ArrayList<String> hostList);
	
	}

	abstract class StringOnlyCallback implements NetCallback {
		public abstract void onData(String content);
	
	}

	abstract class BookSourceListCallback implements NetCallback {
		public abstract void onData(ArrayList<BookSource> list);
	}

	/**
	 * Same data method as BookSourceListCallback, but it restates onError; both types must
	 * implement onError because it comes from the interface.
	 */
	abstract class BookSourceErrorCallback implements NetCallback {

		public abstract void onData(ArrayList<BookSource> list);
		
		@Override
		public abstract void onError(String error);

	}

	abstract class AddrCallback implements NetCallback {

		public abstract void onData(int code, String content);
	}

	abstract class AppInfoListCallback implements NetCallback {
		public abstract void onData(ArrayList<AppInfo> list);
	}

	abstract class SubscriptionStateCallback implements NetCallback {
		public abstract void onFinish(ArrayList<Subscription> list, String state);
	}

	abstract class HomePageListCallback implements NetCallback {
		public abstract void onFinish(ArrayList<HomePage> list);
	}
	
	/**
	 * The single method shared by every nested callback; failures are reported through it as a
	 * text reason.
	 */
	void onError(String error);


}
