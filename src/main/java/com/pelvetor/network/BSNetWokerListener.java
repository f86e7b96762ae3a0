/*
 * Defines typed result callbacks for bookshop network requests: one interface carrying a shared
 * onError(String), plus nested abstract listener classes, each adding an onFinish whose parameters
 * match the data one request yields. A caller subclasses the matching listener and hands it to the
 * request code, which then calls either onFinish with the results or onError with a message.
 * Because almost every nested class implements the interface, code that only reports failure can
 * hold any of those listeners through the base type, while onFinish has no common supertype and is
 * reached only through the concrete class. Classes nested in an interface are implicitly public
 * and static, so they are created without an enclosing instance.
 */
package com.pelvetor.network;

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
import com.pelvetor.bookstore.network.bean.BSAppInfo;
import com.pelvetor.bookstore.network.bean.BSBookSource;
import com.pelvetor.bookstore.network.bean.BSCollectionDocument;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.newshelf.sign.SignRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public interface BSNetWokerListener {
    /**
     * The only method on the base type, so code holding a BSNetWokerListener reference can report
     * failure but cannot deliver a success result without the concrete listener type.
     */
    public abstract void onError(String message);

    public abstract class CollectBookshopBookListener implements
            BSNetWokerListener {
        /**
         * Success is reported as a bare int flag; its values are set by the code that calls it,
         * not here.
         */
        public abstract void onFinish(int flag);
    }

    public abstract class PurcharseVIPProductListener implements
            BSNetWokerListener {
        public abstract void onFinish(PurcharseVipResponse purcharseVIPProductResponse);
    }


    public abstract class ObtainBookDownloadUrlListener implements
            BSNetWokerListener {
        public abstract void onFinish(String url);
    }

    public abstract class PurcharseBSBookListener implements
            BSNetWokerListener {
        public abstract void onFinish(PurcharseBookResponse purcharseBS);
    }

    public abstract class GetUserAccountInfoListener implements
            BSNetWokerListener {
        public abstract void onFinish(UserAccountInfo userAccountInfo);
    }

    public abstract class GetBSBookListListener implements
            BSNetWokerListener {
        /**
         * Paged results deliver a PageInfo alongside the list for that page; the same pairing
         * recurs in the subject, purchase record, recharge record, document, shudan list, search
         * and book document listeners.
         */
        public abstract void onFinish(PageInfo page_info, ArrayList<BookInfo> book_list);
    }

    public abstract class GetBSBookSubjectDetailListener implements
            BSNetWokerListener {
        public abstract void onFinish(BSBookSubject subject_info, ArrayList<BookInfo> book_list);
    }

    public abstract class GetBSBookSubjectListener implements
            BSNetWokerListener {
        public abstract void onFinish(PageInfo page_info, ArrayList<BSBookSubject> book_subject_list);
    }

    public abstract class GetBSFreeBookListener implements
            BSNetWokerListener {
        public abstract void onFinish(int free_remain, ArrayList<BookInfo> book_info_list);
    }

    public abstract class GetBSBoutiqueRecommentListener implements
            BSNetWokerListener {
        public abstract void onFinish(ArrayList<BSBoutiqueSection> boutique_section_list);
    }

    public abstract class GetBSBookChannelListener implements
            BSNetWokerListener {
        /**
         * The channel data arrives together with a separate category_url string.
         */
        public abstract void onFinish(String category_url, BSBookChannel channel_info);
    }

    public abstract class GetPurcharseRecordListener implements
            BSNetWokerListener {
        public abstract void onFinish(PageInfo page_info, ArrayList<PurcharseRecord> purchase_record_list);
    }

    public abstract class GetRechargeRecordListener implements
            BSNetWokerListener {
        /**
         * Account, paging data, the page of recharge records and the voucher list come in one
         * call, so a subclass receives them together.
         */
        public abstract void onFinish(String account, PageInfo page_info, ArrayList<RechargeRecord> recharge_record_list, ArrayList<Voucher> voucher_description_list);
    }

    public abstract class GetVipListListener implements
            BSNetWokerListener {
        /**
         * Besides the product list, VIP status arrives as three separate values in the same call,
         * so a subclass can show status and offers from one callback.
         */
        public abstract void onFinish(boolean is_vip, long vip_expire_time, int vip_day_remain, ArrayList<VipProductInfo> vip_product_list);
    }

    public abstract class GetRechargeProductListListener implements
            BSNetWokerListener {
        /**
         * The account string and the docin_coins count arrive together with the product list.
         */
        public abstract void onFinish(String account, int docin_coins, ArrayList<RechargeProduct> recharge_product_list);
    }

    /**
     * Unlike its neighbours this class does not implement BSNetWokerListener, so it has no
     * onError, cannot be passed where the base type is expected, and receives the raw JSONObject
     * instead of parsed entities.
     */
    public abstract class GetRecommendBookUrlListener {
        public abstract void onFinish(JSONObject json);
    }

    public abstract class GetPluginUrlListener implements
            BSNetWokerListener {
        public abstract void onFinish(String pluginurl);
    }

    public abstract class GetFontUrlListener implements
            BSNetWokerListener {
        public abstract void onFinish(String fonturl);
    }

    public abstract class GetFontListListener implements
            BSNetWokerListener {
        /**
         * Font listings use FontInfo from the reader settings package, not a bookshop entity.
         */
        public abstract void onFinish(ArrayList<FontInfo> finfolist);
    }

    public abstract class GetOldRecommendBookListener implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<BSBookSource> srclist);
    }

    public abstract class GoldExchangeVerifyCodeListener implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(String booktype, String bookid);
    }

    public abstract class GoldExchangeActvieListener implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(String errmsg);
    }

    public abstract class MoveDocumentSubscribePositionListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(String errmsg);
    }

    public abstract class DeleteDocumentSubscribeCategoryListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(String errmsg);
    }

    public abstract class AddDocumentSubscribeCategoryListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        /**
         * Returns a list of subscription infos together with the cateogry_selected_id string.
         */
        public abstract void onFinish(ArrayList<DocumentSubscribeInfo> infos, String cateogry_selected_id);
    }

    public abstract class GetDocumentSubscribeCategoryListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<DocumentSubscribeCategory> infos);
    }

    public abstract class GetDocumentSubscribeBoutiqueListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<DocumentBoutiquePage> infos);
    }

    public abstract class GetDocumentSubscribeList implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<DocumentSubscribeInfo> infos);
    }

    public abstract class GetDocumentsListListener implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(PageInfo pageinfo, ArrayList<BSDocumentCollection> documentlist);
    }


    public abstract class GetBookshopShudanDetailListener implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        /**
         * Detail results pair one ShudanInfo with its list of BookDocumentInfo entries, whereas
         * the list listener below pairs a PageInfo with many ShudanInfo.
         */
        public abstract void onFinish(ShudanInfo shudaninfo, ArrayList<BookDocumentInfo> booklist);
    }

    public abstract class GetBookshopShudanListListener implements
            BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(PageInfo pageinfo, ArrayList<ShudanInfo> shudaninfolist);
    }

    public abstract class BookshopUserComplaintsListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(int flag);
    }

    public abstract class GetBookshopActiveMsgListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<ActiveMsg> flag);
    }

    public abstract class GetBookshopBookDetailInfoListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        /**
         * Delivers both the BookDetail and a BookInfo named oldbookinfo in one call.
         */
        public abstract void onFinish(BookDetail bookdetail, BookInfo oldbookinfo);
    }

    public abstract class GetBookshopBookListListenerForSearch implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(PageInfo pageinfo, ArrayList<BookInfo> oldbookinfolist);
    }

    public abstract class GetBookshopBookDocumentListListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(PageInfo pageinfo, ArrayList<BookDocumentInfo> booklist);
    }

    public abstract class GetSearchHotKeywordListListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<SearchKeyword> searchkeywordlist);
    }

    public abstract class GetSearchRecommendKeywordListListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<SearchKeyword> searchkeywordlist);
    }

    public abstract class GetSearchRelativeKeywordListListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        /**
         * Unlike the hot and recommended keyword listeners, which pass SearchKeyword objects,
         * relative keywords arrive as plain strings.
         */
        public abstract void onFinish(ArrayList<String> s);
    }


    public abstract class GetBookshopBookCategoryListListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(ArrayList<BooksChanelCategory> booksChanelCategories);
    }

    public abstract class GetBookshopHotMainListListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        public abstract void onFinish(HotMainInfo hotMainInfo);
    }

    public abstract class GetDocumentCategoryListener implements BSNetWokerListener {
        @Override
        public abstract void onError(String message);

        /**
         * The selected id, the category list and a list of hot tag strings arrive together in one
         * call.
         */
        public abstract void onFinish(String selected_id, ArrayList<DocumentCategory> category_list, ArrayList<String> hottags_list);
    }
    public abstract class RegistNotificationListener implements BSNetWokerListener {
        /**
         * Registration, action events and statistics postbacks each report only an int flag, as
         * the collect and complaint listeners do.
         */
        public abstract void onFinish(int flag);
    }
    public abstract class SendActionEventListener implements BSNetWokerListener {
        public abstract void onFinish(int flag);
    }
    public abstract class PostBackStatisticsListener implements BSNetWokerListener {
        public abstract void onFinish(int flag);
    }

     //DIY书源获取接口
     public abstract class GetDIYBookSourceListListener implements BSNetWokerListener {
         /**
          * Reuses the BSBookSource type that GetOldRecommendBookListener also delivers.
          */
         public abstract void onFinish(ArrayList<BSBookSource> oldbookinfolist);
    }

    public abstract class GetAppListListener implements BSNetWokerListener {
        public abstract void onFinish(ArrayList<BSAppInfo> datinfolist);
    }

    //收藏列表接口
    public abstract class GetCollectionListener implements BSNetWokerListener {
        /**
         * Passes the collection documents together with a message string, retmsg.
         */
        public abstract void onFinish(ArrayList<BSCollectionDocument> bscold, String retmsg);

        /**
         * A second, collection-specific failure callback taking varargs, so it may be called with
         * zero, one or several messages; it is separate from the inherited onError, which a
         * subclass must still implement.
         */
        public abstract void onCollectError(String... errmsg);
    }
    
    //签到
    public abstract class getSigninListListener implements BSNetWokerListener{
    	/**
    	 * Sign-in state arrives as six ints, one String, and the SignRecord list, in declared
    	 * order; several adjacent parameters share the int type, so a wrong order at a call site
    	 * still compiles.
    	 */
    	public abstract void onFinish(int dailySanction,int maxDays,int gameId,String gameName,int winStatus,int continuousDays,int score,ArrayList<SignRecord> bookList);
    }
    
    public abstract class sendUserSigninListener implements BSNetWokerListener{
    	public abstract void onFinish(int status,int cores);
    }
    
    public abstract class getLotteryListListener implements BSNetWokerListener{
    	/**
    	 * Failure can also surface here as errorCode, separate from onError, so a subclass should
    	 * inspect it inside onFinish; rotaryNumberList holds boxed Integer values.
    	 */
    	public abstract void onFinish(int errorCode, ArrayList<Integer> rotaryNumberList, int icon_number);
    }
    
    public abstract class getDocumentInfoListener implements BSNetWokerListener{
    	/**
    	 * A status and message are passed inside onFinish along with the document, in addition to
    	 * the inherited onError path.
    	 */
    	public abstract void onFinish(int status, String message, BSDocumentCollection documentInfo);
    }
    
    public abstract class sendFindIpListener implements BSNetWokerListener{
    	/**
    	 * The outcome is a single boolean.
    	 */
    	public abstract void onFinish(boolean flag);
    }
    
    public abstract class sendReportListener implements BSNetWokerListener{
    	public abstract void onFinish(int status);
    }
    
    public abstract class sendUserLotteryListener implements BSNetWokerListener{
    	/**
    	 * status and index are both ints passed by position, so swapping them at a call site would
    	 * compile without error.
    	 */
    	public abstract void onFinish(int status,int index);
    }
}
