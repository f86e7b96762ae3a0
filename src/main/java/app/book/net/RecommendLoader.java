/*
 * Loads a BoutiqueInfo list and a BannerInfo list through BookStoreApi.fetchHomeSections and
 * caches them as a RecommendResult. It posts them to the current listener via the Handler. A load
 * with update false reuses the cache when there is one. A failed fetch redelivers the cache, or
 * reports the error when none exists. The instance, cache and listener are shared by everyone who
 * calls getInstance.
 */
package app.book.net;

import android.content.Context;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;

public class RecommendLoader extends BaseLoader {

    /**
     * Created once, with the Context of the first getInstance call; later Contexts are ignored.
     */
    public static RecommendLoader instance;
    public RecommendResult result;
    public Callback2.TwoListCallback listener;

    public RecommendLoader(Context context) {
        super(context);
    }

    public static RecommendLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (RecommendLoader.class) {
                if (instance == null) {
                    instance = new RecommendLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the shared listener, so results posted but not yet run go to this newest
     * listener.
     */
    public void load(Callback2.TwoListCallback listener, boolean update) {
        this.listener = listener;
        if (update) {
            fetchRecommend();
        } else {
            RecommendResult recommendResult = getResult();
            if (recommendResult == null) {
                fetchRecommend();
            } else {
                deliverResult(recommendResult);
            }
        }
    }

    public final void fetchRecommend() {
        store.fetchHomeSections(new Callback2.TwoListCallback() {
            @Override
            public void onTwoLists(ArrayList<BoutiqueInfo> tagInfoList, ArrayList<BannerInfo> bannerList) {
                // A new object replaces the cache on each success, so an error later falls back to
                // the most recent good lists.
                result = new RecommendResult();
                result.primaryList = tagInfoList;
                result.secondaryList = bannerList;
                deliverResult(result);
            }

            @Override
            public void onError(String message) {
                // fall back to the cached result if there is one
                RecommendResult recommendResult = getResult();
                if (recommendResult == null) {
                    deliverError(message);
                } else {
                    deliverResult(recommendResult);
                }
            }
        });
    }

    public final RecommendResult getResult() {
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

    public final void deliverResult(final RecommendResult result) {
        // Posted rather than called directly, so the listener runs on the Handler's thread after
        // load returns, even for a cached result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTwoLists(result.primaryList, result.secondaryList);
            }
        });
    }

    public class RecommendResult {
        /**
         * Both lists start empty, but the fetch callback assigns the lists it is given.
         */
        public ArrayList<BoutiqueInfo> primaryList = new ArrayList<>();
        public ArrayList<BannerInfo> secondaryList = new ArrayList<>();
    }

}
