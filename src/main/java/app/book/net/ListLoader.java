/*
 * Loads a BoutiqueInfo list and a BannerInfo list through BookStoreApi.fetchBoutiqueSections and
 * caches them in a ListResult. It posts them to the current listener through the Handler. load
 * with update true always fetches; otherwise it serves the cache when present. On error the cached
 * result is redelivered if one exists, else the message goes to the listener. All callers of
 * getInstance share the one instance with its cache and listener.
 */
package app.book.net;

import android.content.Context;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;

public class ListLoader extends BaseLoader {

    /**
     * Set once by the double-checked lock in getInstance, using the first caller's Context;
     * Contexts passed later are ignored.
     */
    public static ListLoader instance;
    /**
     * Null until the first successful fetch; each success swaps in a new object.
     */
    public ListResult result;
    public Callback2.TwoListRawCallback listener;

    public ListLoader(Context context) {
        super(context);
    }

    public static ListLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ListLoader.class) {
                if (instance == null) {
                    instance = new ListLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Storing the listener before choosing a path means both the cached and the fetched result
     * reach it. A second load before a posted delivery runs sends that delivery to the newer
     * listener.
     */
    public void load(Callback2.TwoListRawCallback listener, boolean update) {
        this.listener = listener;
        if (update) {
            fetchList();
        } else {
            ListResult catalogResult = getResult();
            if (catalogResult == null) {
                fetchList();
            } else {
                deliverResult(catalogResult);
            }
        }
    }

    public final void fetchList() {
        // Every fetch passes the fixed argument "0" to fetchBoutiqueSections. Callers cannot change it through
        // load.
        store.fetchBoutiqueSections(new Callback2.TwoListRawCallback() {
                                @Override
                                public void onTwoListsRaw(ArrayList<BoutiqueInfo> tagInfoList, ArrayList<BannerInfo> differentBannerList) {
                                    // Only a successful callback replaces the cache, so the error
                                    // branch can still fall back to the last good lists.
                                    result = new ListResult();
                                    result.primaryList = tagInfoList;
                                    result.secondaryList = differentBannerList;
                                    deliverResult(result);
                                }

                                @Override
                                public void onError(String message) {
                                    // fall back to the cached result if there is one
                                    ListResult catalogResult = getResult();
                                    if (catalogResult == null) {
                                        deliverError(message);
                                    } else {
                                        deliverResult(catalogResult);
                                    }
                                }
                            }
                , "0");
    }

    public final ListResult getResult() {
        return result;
    }

    public final void deliverError(final String message) {
        // Posting to the Handler keeps listener calls on its thread and after the calling method
        // returns, in both the error and result paths.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    public final void deliverResult(final ListResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTwoListsRaw(result.primaryList, result.secondaryList);
            }
        });
    }

    public class ListResult {
        /**
         * Both lists start empty, but the fetch callback replaces them with the lists it receives.
         */
        public ArrayList<BoutiqueInfo> primaryList = new ArrayList<>();
        public ArrayList<BannerInfo> secondaryList = new ArrayList<>();
    }

}
