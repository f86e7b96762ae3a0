/*
 * Declares the result callbacks for bookstore API calls. The outer interface supplies only
 * onError(String code), and each nested abstract class adds one or two methods for a specific
 * success payload, from a boolean or int up to several lists of model objects. Because the nested
 * classes are abstract and inherit onError without a body, a concrete subclass must implement both
 * its success method and onError, except PairListCallback, which gives onError an empty body.
 * Classes nested in an interface are implicitly public and static, so callers subclass them as
 * Callback2.ListCallback without an outer instance.
 */
package app.bookstore.api;

import com.pelvetor.network.entity.PayOrderInfo;

import java.util.ArrayList;

import app.model2.BookSource;
import app.model2.CollectionDocument;
import app.document.DocumentInfo;
import app.model.ItemInfo;
import app.model3.AccountInfo;
import app.model3.ArticleInfo;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.Category;
import app.model3.CategoryDetail;
import app.model3.CategoryItem2;
import app.model3.DocumentDetail;
import app.model3.DocumentPageData;
import app.model3.DocumentResult;
import app.model3.KeywordBlock;
import app.model3.MonthlyProduct;
import app.model3.PageInfo2;
import app.model3.PresentRecord;
import app.model3.PurchaseRecord;
import app.model3.PurchaseRecord2;
import app.model3.RechargeOption;
import app.model3.RechargePackage;
import app.model3.RechargeRecord;
import app.model3.ShudanInfo;
import app.model3.SubjectInfo;
import app.model3.SubscribeInfo;
import app.model3.UserMessage;
import app.model3.UserProfile;
import app.model3.VipInfo;
import app.model3.VipInfo2;
import app.reader2.FontInfo;

/**
 * Code that holds any variant as a plain Callback2 can report a failure without knowing that
 * variant's success method.
 */
public interface Callback2 {

	public void onError(String code);

	/**
	 * Signals completion without any payload.
	 */
	public abstract class VoidCallback implements
			Callback2 {

		public abstract void onDone();

	}

	public abstract class BooleanCallback implements
			Callback2 {

		public abstract void onResult(boolean b);

	}

	public abstract class IntCallback implements
			Callback2 {

		public abstract void onInt(int i);

	}

	public abstract class IntListCallback implements
			Callback2 {

		/**
		 * Argument order is limit, list, start; limit and start are both plain ints, so swapping
		 * them at a call site still compiles.
		 */
		public abstract void onIntList(int limit, ArrayList<Integer> integers,
				int start);

	}

	public abstract class IntPairCallback implements
			Callback2 {

		/**
		 * Same limit-then-start order as IntListCallback, without the list.
		 */
		public abstract void onIntPair(int limit, int start);

	}

	public abstract class ItemCallback implements
			Callback2 {

		public abstract void onFinish(DocumentDetail blockInfo);

	}

	public abstract class TextObjectCallback implements
			Callback2 {

		/**
		 * Delivers an int code and a message in the same call as the item, separate from onError's
		 * string code.
		 */
		public abstract void onTextObject(int code, String msg,
				DocumentDetail item);

	}

	/**
	 * Has two success methods, onPairList and onPair, and a concrete subclass must implement both
	 * even if a given call uses only one.
	 */
	public abstract class PairListCallback implements
			Callback2 {

		public abstract void onPairList(String error,
				ArrayList<UserMessage> integers);

		public abstract void onPair(String cmt_count, String zan_count);

		/**
		 * Empty by default, so a subclass that does not override it ignores failures.
		 */
		@Override
		public void onError(String code) {

		}
		
	}

	public abstract class DetailedCallback implements
			Callback2 {

		/**
		 * Nine positional parameters, most of them int; only argument order at the call site ties
		 * each value to its name.
		 */
		public abstract void onDetailed(int total_incr_count,
				int total_zan_count, int cmt_count, String avatar,
				int uid, int integral_count, int has_use_cmt,
				ArrayList<ItemInfo> msgCmtCounts, int totalCount);

	}

	public abstract class SingleResultCallback implements
			Callback2 {

		public abstract void onFinish(DocumentInfo documentInfo);

	}

	public abstract class InfoCallback implements
			Callback2 {

		public abstract void onFinish(DocumentResult documentResult);

	}

	public abstract class ProgressCallback implements
			Callback2 {

		/**
		 * The three counts are long, unlike type, which is an int.
		 */
		public abstract void onFinish(int type, long prcount, long incr_count,
				long comment_count, BookInfo bookInfo);

	}

	public abstract class OrderCallback implements Callback2 {

		/**
		 * Carries an int errorCode alongside the order data, separate from the string code passed
		 * to onError.
		 */
		public abstract void onFinish(int errorCode, String productKey,
				PayOrderInfo orderInfo);

	}

	public abstract class HeaderCallback implements
			Callback2 {

		public abstract void onFinish(AccountInfo userInfo);

	}

	public abstract class ListCallback implements
			Callback2 {

		public abstract void onFinish(
				ArrayList<MonthlyProduct> monthlyProducts);

	}

	public abstract class CodeCallback implements Callback2 {

		/**
		 * Order is cate_id, status_info, cmt_id; the two ints sit on either side of the string.
		 */
		public abstract void onCode(int cate_id, String status_info, int cmt_id);
	}

	public abstract class StatusCallback implements Callback2 {

		public abstract void onStatus(int status);

	}

	/**
	 * Same payload type as SourceListCallback; only the method name, onRecords versus onSources,
	 * tells them apart.
	 */
	public abstract class RecordCallback implements Callback2 {

		public abstract void onRecords(ArrayList<BookSource> records);

	}

	/**
	 * Re-declaring onError as abstract changes nothing for subclasses, which must implement it
	 * anyway; it only makes the obligation visible here, as in the other variants that repeat it.
	 */
	public abstract class SourceListCallback implements Callback2 {

		public abstract void onSources(ArrayList<BookSource> sources);

		@Override
		public abstract void onError(String code);

	}

	/**
	 * Its onFinish is a success method taking a string; failures still go to the inherited
	 * onError.
	 */
	public abstract class ErrorCallback implements Callback2 {

		public abstract void onFinish(String errorMsg);
	}

	public abstract class ItemListCallback implements
			Callback2 {

		public abstract void onItems(ArrayList<BoutiqueInfo> items);

	}

	public abstract class MultiCallback implements
			Callback2 {

		public abstract void onFinish(int cate_id, long timeStamp,
				String content, String picUrl, int storeId);

	}

	/**
	 * errno arrives as an int next to the text, apart from onError's string code.
	 */
	public abstract class TextResultCallback implements
			Callback2 {
		public abstract void onResultText(int errno, String text);
	}

	public abstract class PayCallback implements Callback2 {

		public abstract void onFinish(VipInfo vipInfo);

	}

	public abstract class NamedListCallback implements
			Callback2 {

		public abstract void onNamedList(String subject, ArrayList<BookInfo> books);

	}

	public abstract class TextFinishCallback implements
			Callback2 {
		public abstract void onFinish(String text);

		@Override
		public abstract void onError(String code);
	}

	public abstract class PairResultCallback implements
			Callback2 {
		/**
		 * Takes a BookDetail and a BookInfo together in one call.
		 */
		public abstract void onFinish(BookDetail bookDetail, BookInfo bookInfo);

		@Override
		public abstract void onError(String code);
	}

	public abstract class ZListCallback implements
			Callback2 {
		public abstract void onFinish(ArrayList<CategoryItem2> categoryItem2s);

		@Override
		public abstract void onError(String code);
	}

	public abstract class MessageCallback implements
			Callback2 {
		public abstract void onFinish(String message);

		@Override
		public abstract void onError(String code);
	}

	public abstract class IndexCallback implements Callback2 {

		public abstract void onIndex(int ret);
	}

	public abstract class PairedListCallback implements
			Callback2 {

		/**
		 * PageInfo2 travels with the list, as in ProductListCallback, OrderListCallback,
		 * GroupedListCallback, GroupedItemsCallback, MultiFieldCallback, GroupCallback and
		 * YListCallback.
		 */
		public abstract void onPairedList(PageInfo2 pageInfo, ArrayList<BookInfo> bookInfos);

	}

	public abstract class NamedIndexedCallback implements
			Callback2 {

		public abstract void onFinish(String title, int sort, ArrayList<RechargePackage> rechargePackages);

	}

	public abstract class SummaryCallback implements
			Callback2 {

		public abstract void onFinish(UserProfile userProfile);

	}

	public abstract class TripleListCallback implements
			Callback2 {

		/**
		 * The second and third lists share the type BookInfo, so only their position says which is
		 * book_lists and which is recharge_presents.
		 */
		public abstract void onTripleLists(ArrayList<DocumentDetail> documentDetails,
								   ArrayList<BookInfo> book_lists, ArrayList<BookInfo> recharge_presents);

	}

	public abstract class ProductListCallback implements
			Callback2 {

		/**
		 * Differs from OrderListCallback only in the record type, PurchaseRecord2 instead of
		 * PurchaseRecord.
		 */
		public abstract void onFinish(PageInfo2 pageInfo, ArrayList<PurchaseRecord2> purchases);

	}

	public abstract class OrderListCallback implements
			Callback2 {

		public abstract void onFinish(PageInfo2 pageInfo, ArrayList<PurchaseRecord> purchases);

	}

	public abstract class GroupedListCallback implements
			Callback2 {

		public abstract void onGroupedList(PageInfo2 pageInfo, ArrayList<ShudanInfo> shudanLists);

	}

	public abstract class GroupedItemsCallback implements
			Callback2 {

		public abstract void onGroupedItems(PageInfo2 pageInfo, ArrayList<SubjectInfo> subjectInfos);

	}

	public abstract class IndexedListCallback implements
			Callback2 {

		public abstract void onIndexedList(int position, ArrayList<BookInfo> bookInfos);

	}

	public abstract class MultiFieldCallback implements
			Callback2 {

		/**
		 * Order is title, page info, recharge records, present records; the two lists have
		 * different types.
		 */
		public abstract void onFinish(String title, PageInfo2 pageInfo, ArrayList<RechargeRecord> rechargeDetails,
									  ArrayList<PresentRecord> presentDetails);

	}

	public abstract class TwoListCallback implements
			Callback2 {

		/**
		 * TwoListRawCallback and TwoListAltCallback take the same two list types; only the method
		 * names tell them apart, so an instance of one cannot stand in for another.
		 */
		public abstract void onTwoLists(ArrayList<BoutiqueInfo> boutiqueInfos, ArrayList<BannerInfo> banner2s);

	}

	public abstract class TwoListRawCallback implements
			Callback2 {

		public abstract void onTwoListsRaw(ArrayList<BoutiqueInfo> boutiqueInfos, ArrayList<BannerInfo> banner2s);

	}

	public abstract class ReplyCallback implements Callback2 {

		public abstract void onFinish(VipInfo2 info);

	}

	public abstract class TwoListAltCallback implements
			Callback2 {

		public abstract void onTwoListsAlt(ArrayList<BoutiqueInfo> boutiqueInfos, ArrayList<BannerInfo> banner2s);

	}

	public abstract class NamedTypedListCallback implements
			Callback2 {

		public abstract void onNamedTypedList(SubjectInfo subjectInfo, ArrayList<BookInfo> bookInfos);

	}

	public abstract class TypedListCallback implements
			Callback2 {

		public abstract void onTypedList(ShudanInfo shudanInfo, ArrayList<BookInfo> bookInfos);

	}

	public abstract class GroupCallback implements Callback2 {

		public abstract void onFinish(PageInfo2 pageInfo, ArrayList<ArticleInfo> articleInfos);

		@Override
		public abstract void onError(String code);
	}

	public abstract class TListCallback implements Callback2 {
		public abstract void onFinish(
				ArrayList<DocumentPageData> documentPageDatas);

		@Override
		public abstract void onError(String code);

	}

	public abstract class YListCallback implements Callback2 {

		public abstract void onFinish(PageInfo2 pageInfo, ArrayList<DocumentDetail> documentDetails);

	}

	public abstract class CListCallback implements Callback2 {

		public abstract void onCList(ArrayList<BannerInfo> banner2s);

		@Override
		public abstract void onError(String code);
	}

	/**
	 * Delivers RechargeOption items despite the class name.
	 */
	public abstract class BookListCallback implements Callback2 {

		public abstract void onFinish(ArrayList<RechargeOption> rechargeOptions);

	}

	public abstract class BookCallback implements Callback2 {

		/**
		 * The list holds FontInfo items despite the method name.
		 */
		public abstract void onBookList(ArrayList<FontInfo> books);
	}

	public abstract class CollectErrorCallback implements Callback2 {

		/**
		 * d may be empty, since varargs allow a call with no strings at all.
		 */
		public abstract void onCollectError(String... d);

		/**
		 * The page string travels with the collection list in the same call.
		 */
		public abstract void onFinish(
				ArrayList<CollectionDocument> collectionDocuments, String page);
	}

	public abstract class CollectionCallback implements Callback2 {

		public abstract void onFinish(ArrayList<KeywordBlock> blockInfos);

	}

	public abstract class FiveListCallback implements
			Callback2 {

		/**
		 * Five lists of the same CategoryDetail type; only position says which is indexes,
		 * theme_channel, grades_list, edition_list or subject_list.
		 */
		public abstract void onFiveLists(
				ArrayList<CategoryDetail> indexes,
				ArrayList<CategoryDetail> theme_channel,
				ArrayList<CategoryDetail> grades_list,
				ArrayList<CategoryDetail> edition_list,
				ArrayList<CategoryDetail> subject_list);

	}

	public abstract class ArrayStringCallback implements
			Callback2 {

		/**
		 * Same list type as AListCallback plus a code string; the two classes are not
		 * interchangeable.
		 */
		public abstract void onFinish(ArrayList<SubscribeInfo> subscribeInfos, String code);

		@Override
		public abstract void onError(String code);

	}

	public abstract class VListStringCallback implements
			Callback2 {

		/**
		 * The code string comes first, before the category list and the hot search keys.
		 */
		public abstract void onFinish(String code, ArrayList<Category> categories,
				ArrayList<String> hot_search_keys);

		@Override
		public abstract void onError(String code);

	}

	public abstract class AListCallback implements
			Callback2 {

		public abstract void onFinish(ArrayList<SubscribeInfo> subscribeInfos);

		@Override
		public abstract void onError(String code);

	}

	public abstract class CountCallback implements Callback2 {

		public abstract void onCount(int count);
	}

	public abstract class FlagCallback implements Callback2 {

		public abstract void onFlag(boolean hasMore);
	}

	public abstract class RangeCallback implements Callback2 {

		/**
		 * start comes before end; both are plain ints.
		 */
		public abstract void onRange(int start, int end);
	}

	public abstract class StringCallback implements Callback2 {

		public abstract void onString(String content);
	}

	/**
	 * Same shape as StringCallback, one string, but a distinct type with its own method name.
	 */
	public abstract class TextCallback implements Callback2 {

		public abstract void onText(String text);
	}
}
