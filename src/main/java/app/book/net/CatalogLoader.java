/*
 * Loads a list of BoutiqueInfo and a list of BannerInfo through BookStoreApi.fetchSectionGroups
 * and caches them in a CatalogResult. It posts them to the current listener through the Handler.
 * With update false, load reuses the cache when one exists. A failed fetch falls back to the cache
 * and reports the error only when nothing was cached. All callers of getInstance share the
 * instance, cache and listener.
 */
package app.book.net;

import android.content.Context;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;

public class CatalogLoader extends BaseLoader {

    /**
     * Created once by getInstance with the first caller's Context; later Contexts are ignored.
     */
    public static CatalogLoader instance;
    public CatalogResult result;
    public Callback2.TwoListAltCallback listener;

    public CatalogLoader(Context context) {
        super(context);
    }

    public static CatalogLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (CatalogLoader.class) {
                if (instance == null) {
                    instance = new CatalogLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * The stored listener is the one every posted delivery calls, including deliveries already
     * queued by an earlier load.
     */
    public void load(Callback2.TwoListAltCallback listener, boolean update) {
        this.listener = listener;
        if (update) {
            fetchCatalog();
        } else {
            CatalogResult catalogResult = getResult();
            if (catalogResult == null) {
                fetchCatalog();
            } else {
                deliverResult(catalogResult);
            }
        }
    }

    public final void fetchCatalog() {
        store.fetchSectionGroups(new Callback2.TwoListAltCallback() {
            @Override
            public void onTwoListsAlt(ArrayList<BoutiqueInfo> tagInfoList, ArrayList<BannerInfo> bannerList) {
                // The cache is replaced only on success, so an error keeps the last good result
                // for the fallback below.
                result = new CatalogResult();
                result.primaryList = tagInfoList;
                result.secondaryList = bannerList;
                deliverResult(result);
            }

            @Override
            public void onError(String message) {
                // fall back to the cached result if there is one
                CatalogResult catalogResult = getResult();
                if (catalogResult == null) {
                    deliverError(message);
                } else {
                    deliverResult(catalogResult);
                }
            }
        });
    }

    public final CatalogResult getResult() {
        return result;
    }

    public final void deliverError(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(message);
            }
        });
    }

    public final void deliverResult(final CatalogResult result) {
        // Delivery is always posted, never called inline, so the listener runs on the Handler's
        // thread after load returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTwoListsAlt(result.primaryList, result.secondaryList);
            }
        });
    }

    public class CatalogResult {
        /**
         * Both lists start empty, but a successful fetch overwrites them with whatever lists the
         * callback passes, and those may differ.
         */
        public ArrayList<BoutiqueInfo> primaryList = new ArrayList<>();
        public ArrayList<BannerInfo> secondaryList = new ArrayList<>();
    }

}
