/*
 * A vertically scrolling, pinch-zoomable view that stacks preview pages and draws them at a shared
 * offset (drawLeft, drawTop) and scale. setPageData builds the pages and layoutPages gives each
 * its unscaled y position. A background loader thread recomputes the visible range once a second,
 * evicts cached bitmaps outside it and asks missing pages to load; loaded bitmaps arrive through
 * the static PreviewPage.cache listener, go into the cache and trigger a redraw. setCallBack must
 * run before the first touch, because bar handling dereferences the callback without a null check.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookstore.fragment.preview.callback.PageBitmapListener;
import com.pelvetor.bookstore.fragment.preview.callback.PageScrollListener;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.growingio.android.sdk.agent.VdsAgent;

import java.io.File;
import java.util.Vector;

/**
 * 图书试读预览视图.
 *
 */
public class PreViewDrawPage extends View {

    /**
     * Created in initView if it does not exist; formed by appending "cache" to the reader
     * directory setting.
     */
    public static final String cacheDir = CloudSettings.bookReaderDir
            + "cache";

    /**
     * Handed to the last page as its downloadState when onDraw renders it as the intro page.
     */
    public BookDocument.CollectionState readerInfo;

    /**
     * Background loop keeping the bitmap cache in step with the visible range; it reads the view's
     * fields without the lock and repeats until running is cleared.
     */
    class PageLoaderThread extends Thread {
        public boolean running = false;

        @Override
        public void run() {
            // running is checked once per pass, so after stopLoader the thread may finish its
            // current pass and one-second sleep before it exits.
            while (running) {
                updateVisibleRange();
                // Evicting first limits the cache to firstVisible..lastVisible; a page scrolled
                // out is recycled and has to be loaded again if it returns.
                bitmapCache.recycleOutside(firstVisible, lastVisible);
                for (int i = firstVisible; i <= lastVisible; i++) {
                    if (!bitmapCache.hasBitmap(i)) {
                        String path = "";
                        // primaryPath is used when non-empty, otherwise fallbackPath, which
                        // setBookPaths fills from its second argument.
                        if (!TextUtils.isEmpty(primaryPath)) {
                            path = primaryPath;
                        } else {
                            path = fallbackPath;
                        }
                        // Nothing here stores the result; the cache is filled by onBitmapLoaded in
                        // the listener installed by initPageCallback, and until then later passes
                        // see the page as missing.
                        pages.get(i).loadPage(path);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 页面重新布局时的同步锁
     */
    Object lock = new Object();

    /**
     * 设置页面滚动回调
     */
    public void setPageScrollCallback(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    /**
     * 是否显示bar栏
     */
    public boolean barsVisible = true;

    /**
     * 设置回调
     *
     */
    public void setCallBack(ViewCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 回调接口
     *
     */
    public interface ViewCallback {
        public RelativeLayout getTopBar();

        public RelativeLayout getBottomBar();

        /**
         * Called from onTouchEvent when a finger lifts inside the last page's buttonRect while
         * that page is drawn as the intro page.
         */
        public void handlerLastPageEvent();
    }

    /**
     * initView reads the screen size from the last activity, so the viewport size is fixed here
     * rather than taken from layout.
     */
    public PreViewDrawPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

    }

    /**
     * 点击时切换bar栏的显示状态
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down position is kept so ACTION_UP can tell a tap from a drag.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Both axes must stay under the slop; with slop 16, a lift 10px right and 5px down
            // counts as a tap. The event is still passed on afterwards so gestures and zoom see it
            // too.
            if (Math.abs(ev.getX() - downX) < this.touchSlop
                    && Math.abs(ev.getY() - downY) < this.touchSlop) {
                toggleBars();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * barsVisible is updated before any animation starts, so toggleBars sees the new state even
     * while the bars are still sliding.
     */
    private void setBarsVisible(boolean withAnim) {
        barsVisible = true;
        if (withAnim) {
            showBar(this.callBack.getTopBar(), "top");
            showBar(this.callBack.getBottomBar(), "bottom");
        } else {
            this.callBack.getTopBar().setVisibility(View.VISIBLE);
            this.callBack.getBottomBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The non-animated path uses GONE, which is what scroll and fling call.
     */
    private void setBarsInvisible(boolean withAnim) {
        barsVisible = false;
        if (withAnim) {
            hideBar(this.callBack.getTopBar(), "top");
            hideBar(this.callBack.getBottomBar(), "bottom");
        } else {
            this.callBack.getTopBar().setVisibility(View.GONE);
            this.callBack.getBottomBar().setVisibility(View.GONE);
        }
    }

    /**
     * Taps always use the animated path.
     */
    public void toggleBars() {
        if (barsVisible) {
            setBarsInvisible(true);
        } else {
            setBarsVisible(true);
        }
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public void setScaleRate(float scaleRate) {
        this.scaleRate = scaleRate;
    }

    public PreViewDrawPage(Context context) {
        this(context, null);
    }

    /**
     * Arguments are stored crosswise: the first goes to bookPath, the second to fallbackPath and
     * the third to primaryPath, which the loader tries first.
     */
    public void setBookPaths(String unzipPath, String centralPath,
                             String bookPath) {
        this.bookPath = unzipPath;
        this.fallbackPath = centralPath;
        this.primaryPath = bookPath;
    }

    /**
     * The page listener is installed before any page can load, and the screen size is read before
     * setPageData sizes the pages from it.
     */
    private void initView() {
        initPageCallback();
        initGestures();
        screenWidth = AppUtils.getScreenWidth(DocinApplication.getInstance().getLastActivity());
        screenHeight = AppUtils.getScreenHeight(DocinApplication.getInstance().getLastActivity());
        // 建立文件缓存目录
        File cachedir = new File(cacheDir);
        if (!cachedir.exists()) {
            cachedir.mkdirs();
        }
        // 创建Bitmap缓存器
        bitmapCache = new PageBitmapCache();
        // 创建页面加载执行器
        layoutHelper = new PreviewExecutor();
        // Paging slop scaled for the screen density; shared by tap detection in
        // dispatchTouchEvent.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
    }

    /**
     * Only clears the flag and drops the reference; the thread is not interrupted.
     */
    public void stopLoader() {
        if (pageLoader != null) {
            pageLoader.running = false;
            this.pageLoader = null;
        }
    }

    public void startLoader() {
        // 如果线程已经启动处于isAlive状态,不再启动
        if (pageLoader == null || !pageLoader.isAlive()) {
            pageLoader = new PageLoaderThread();
            pageLoader.running = true;
            pageLoader.start();
        }
    }

    /**
     * 更新当前的可视区域.由PageLoaderThread在后台实时调用.
     */
    public void updateVisibleRange() {
        // 更新首尾startPage,endPage
        int top = (int) this.drawTop;
        // Both stay -1 when no page qualifies, for example when pages is empty.
        int firstPage = -1;
        int lastPage = -1;
        for (int i = 0; i < pages.size(); i++) {
            PreviewPage page = pages.get(i);
            // The first page whose scaled bottom reaches the viewport top; with 2000px pages,
            // scale 1 and drawTop -3000, page 0 ends at 2000 and page 1 at 4000, so page 1 is
            // first.
            if ((int) ((page.pageNumber + page.pageHeight) * this.scaleRate) >= -top) {
                startPage = page.getPageIndex();
                int front = Math.max(page.getPageIndex() - 1, 0);
                firstPage = startPage;
                break;
            }
        }
        for (int i = pages.size() - 1; i >= 0; i--) {
            PreviewPage page = pages.get(i);
            // The last page whose scaled top is above the viewport bottom; in the same example
            // with screenHeight 1920 the limit is 4920, so page 2 (top 4000) is last.
            if ((int) (page.pageNumber * this.scaleRate) <= screenHeight
                    - top) {
                endPage = page.getPageIndex();
                int end = Math.min(page.getPageIndex() + 1, pages.size() - 1);
                lastPage = endPage;
                break;
            }
        }
        // 更新绘制位置
        this.firstVisible = firstPage;
        this.lastVisible = lastPage;
    }

    /**
     * Turns raw touches into the drag and fling callbacks set up in initGestures.
     */
    GestureDetector gestureDetector;

    /**
     * Runs flings; computeScroll copies its position into drawLeft and drawTop.
     */
    Scroller scroller;

    private void initGestures() {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling; returning true keeps the detector reporting
                // scroll and fling for this gesture.
                abortScroll();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                Log.i("hh", "onScroll : distanceX = " + distanceX + ",distanceY = " + distanceY);
                if (scaling) {

                }
                // onTouchEvent sets dragging only after the detector has run, so this check uses
                // the flag left by the previous move event.
                if (dragging) {
                    drawTop -= distanceY;
                    // Clamps the offset to [screenHeight - scaledHeight, 0]; e.g. screenHeight
                    // 1920 and scaledHeight 5000 allow drawTop from -3080 to 0.
                    drawTop = Math.max(screenHeight - scaledHeight,
                            Math.min(drawTop, 0));

                    drawLeft -= distanceX;
                    drawLeft = Math.max(screenWidth - scaledWidth,
                            Math.min(drawLeft, 0));
                    Log.i("hh", "onScroll : drawTop = " + drawTop + ",drawLeft = " + drawLeft);
                    // Edge toasts appear only when layoutMode is above 1; the end check relies on
                    // exact equality, which the clamp above produces at the bottom edge.
                    if (layoutMode > 1) {
                        if (scaledHeight == -drawTop + screenHeight) {
                            showToast(context, "已翻至最后一页");
                        }
                        if (drawTop == 0) {
                            showToast(context, "已翻至第一页");
                        }
                    }
                }
                // Any scroll hides both bars at once, without animation.
                setBarsInvisible(false);
                postInvalidate();
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
                                   float vy) {
                // A previous fling is discarded, and the bounds match the drag clamp so a fling
                // stops at the content edges.
                scroller.forceFinished(true);
                scroller.fling((int) drawLeft, (int) drawTop, (int) vX, (int) vy,
                        -(int) scaledWidth + screenWidth, 0,
                        screenHeight - (int) scaledHeight, 0);
                setBarsInvisible(false);
                return false;
            }
        });
    }

    /**
     * While a fling is running each frame copies its position and requests another frame, until
     * the scroller reports it has finished.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            drawLeft = scroller.getCurrX();
            drawTop = scroller.getCurrY();
            postInvalidate();
        }
    }

    public void abortScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * 初始化loader加载完毕的回调方法.被页面控制器调用
     */
    private void initPageCallback() {

        // PreviewPage.cache is a static slot, so the view that initialized most recently receives
        // load and reset events from every page.
        PreviewPage.cache = new PageBitmapListener() {

            @Override
            public void onReset() {
                // 重新计算位置
                synchronized (lock) {
                    // Uses the page after startPage, capped at endPage, as an anchor whose
                    // on-screen position must stay the same across relayout.
                    int index = Math.min(startPage + 1, endPage);
                    int preTop = (int) (pages.get(index).pageNumber + PreViewDrawPage.this.drawTop);
                    layoutPages();
                    int postTop = pages.get(index).pageNumber;
                    // Example: anchor top 1000 with drawTop -800 gives preTop 200; if relayout
                    // moves the anchor to 1200, drawTop becomes -1000 and the anchor stays at 200.
                    PreViewDrawPage.this.drawTop = preTop - postTop;
                }
                postInvalidate();
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, int index, boolean compute) {
                // The bitmap is always stored; a redraw is requested only when compute is true.
                bitmapCache.putBitmap(index, bitmap);
                // 更新UI
                if (compute) {
                    postInvalidate();
                }
            }

        };
    }

    /**
     * Viewport size taken from the last activity; used for page size and all clamping.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Unscaled size of the stacked pages, set by layoutPages.
     */
    int areaWidth = 0;
    int areaHeight = 0;

    /**
     * Offset of the content on screen, kept within [screen size - scaled size, 0] by drag, fling
     * and pinch.
     */
    float drawTop = 0f;
    float drawLeft = 0f;
    /**
     * Content size at the current scale; the lower bound for drawLeft and drawTop.
     */
    float scaledWidth = 0f;
    float scaledHeight = 0f;
    /**
     * 页面列表
     */
    private Vector<PreviewPage> pages = new Vector<PreviewPage>();

    /**
     * 当前显示的第一页页面ID
     */
    int firstVisible = 0;
    /**
     * 当前显示的最后一页页面ID
     */
    int lastVisible = 0;
    /**
     * 当前显示页面区间第一页
     */
    int startPage = 0;
    /**
     * 当前显示页面区间最后一页
     */
    int endPage = 0;
    /**
     * 图片缓存控制器
     */
    private PageBitmapCache bitmapCache;
    /**
     * 线程池控制器
     */
    PreviewExecutor layoutHelper;
    /**
     * 读取器线程
     */
    PageLoaderThread pageLoader;
    /**
     * 处于缩放状态
     */
    private boolean scaling = false;
    /**
     * 处于拖动状态
     */
    private boolean dragging = false;
    /**
     * 缩放起始距离
     */
    private double startSpan;
    /**
     * Current finger distance; its ratio to startSpan drives the zoom.
     */
    private double span;
    /**
     * 缩放焦点与偏移
     */
    private float startFocusX;
    private float startFocusY;
    private float focusX;
    private float focusY;
    /**
     * pivotX holds the unscaled vertical content coordinate under the pinch start focus and pivotY
     * the horizontal one; offsetX and offsetY are those times the current scale.
     */
    private float pivotX;
    private float pivotY;
    private float offsetX;
    private float offsetY;
    Context context;

    ViewCallback callBack;

    PageScrollListener pageScrollListener;

    /**
     * 1 makes scrollToPage always go to page 0; values above 1 enable edge toasts. Also copied
     * into each page as thumbnailMode.
     */
    int layoutMode = 0;
    /**
     * Kept between 1 and 4 by pinch handling.
     */
    float scaleRate = 1.0f;

    /**
     * When false, a last page of price type "5" is drawn as the intro page.
     */
    public boolean flipEnabled = false;

    /**
     * Rebuilds every page from scratch, so any earlier page list is dropped; showLastPage sets
     * both flipEnabled and each page's purchased flag.
     */
    public void setPageData(int pageCount, int layoutMode, String pricetype,
                            int bean, String intro, boolean showLastPage) {
        this.pageCount = pageCount;
        this.layoutMode = layoutMode;
        this.flipEnabled = showLastPage;
        pages.clear();
        PreviewPage page;
        for (int i = 0; i < pageCount; i++) {
            // Each page gets the screen width and the screen height plus 5.
            page = new PreviewPage(screenWidth, screenHeight + 5, i, layoutHelper);
            page.priceType = pricetype;
            page.beanPrice = bean;
            page.introText = intro;
            page.totalPages = pageCount;
            page.thumbnailMode = layoutMode;
            page.purchased = showLastPage;
            pages.add(page);
        }
        layoutPages();
    }

    /**
     * 重新布局页面,计算各页位置与缩放后的尺寸
     */
    public void layoutPages() {
        // Stacks pages top to bottom, storing each page's unscaled top in pageNumber. Three 1925px
        // pages get tops 0, 1925 and 3850, areaHeight 5775, and at scale 2 scaledHeight 11550.
        int y = 0;
        // 根据页高预布局页面
        for (int i = 0; i < pages.size(); i++) {
            PreviewPage page = pages.get(i);
            page.pageNumber = y;
            page.bounds.top = y;
            page.bounds.bottom = y + page.pageHeight;
            y += page.pageHeight;
        }
        // 布局总高度
        areaHeight = y;
        areaWidth = screenWidth;
        // 缩放后的尺寸
        scaledHeight = (int) (areaHeight * this.scaleRate);
        scaledWidth = (int) (areaWidth * this.scaleRate);
        Log.i("hh", "buildPageInfoY : scaleHeight = " + scaledHeight + ",AreaHeight = " + areaHeight);
        Log.i("hh", "mScreenW : " + screenWidth + " , mScreenH : " + screenHeight);
    }

    /**
     * Scale in effect when the last pinch ended; the next pinch multiplies from it.
     */
    private float lastRate = 1.0f;

    public float getLastRate() {
        return lastRate;
    }

    public void setLastRate(float lastRate) {
        this.lastRate = lastRate;
    }


    private Toast toast;

    /**
     * Reuses one Toast so repeated messages replace its text instead of queuing new toasts.
     */
    public void showToast(Context content, CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(content, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        VdsAgent.showToast(toast);
    }

    /**
     * Feeds the gesture detector first, then handles pinch and last-page taps; returning true
     * keeps the whole gesture coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // 放大双指按下
                scroller.forceFinished(true);
                scaling = true;
                this.lastRate = getLastRate();
                startFocusX = (event.getX(0) + event.getX(1)) / 2;
                startFocusY = (event.getY(0) + event.getY(1)) / 2;
                // The pivot is the content point under the focus divided by lastRate, giving an
                // unscaled coordinate.
                pivotX = (-drawTop + startFocusY) / lastRate;
                pivotY = (-drawLeft + startFocusX) / lastRate;
                startSpan = Math.sqrt((event.getX(0) - event.getX(1))
                        * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1))
                        * (event.getY(0) - event.getY(1)));
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Commits the reached scale so the next pinch starts from it.
                setLastRate(this.scaleRate);
                break;

            case MotionEvent.ACTION_MOVE:
                // 缩放移动处理
                if (event.getPointerCount() == 1) {
                    scaling = false;
                    dragging = true;
                } else {
                    scaling = true;
                    dragging = false;
                    focusX = (event.getX(0) + event.getX(1)) / 2;
                    focusY = (event.getY(0) + event.getY(1)) / 2;
                    span = Math.sqrt((event.getX(0) - event.getX(1))
                            * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1))
                            * (event.getY(0) - event.getY(1)));
                    // New scale is the finger distance ratio times lastRate; startSpan 200, span
                    // 300 and lastRate 2 give 3, and any result above 4 or below 1 is clamped.
                    double _ds = span / startSpan * lastRate;
                    scaleRate = (float) (Math.min(4, Math.max(1, _ds)));
                    // Zoom is pinned at 1 while the last page is drawn as the intro page.
                    if (drawingLastPage) {
                        scaleRate = 1;
                    }
                    offsetX = pivotX * scaleRate;
                    offsetY = pivotY * scaleRate;
                    scaledWidth = areaWidth * scaleRate;
                    scaledHeight = areaHeight * scaleRate;
                    // Keeps the pivot under the moving focus: drawTop -500, focus y 400 and
                    // lastRate 1 give pivot 900; at scale 2 drawTop becomes 400 - 1800 = -1400,
                    // then clamped.
                    drawTop = Math.max(screenHeight - scaledHeight,
                            Math.min(focusY - offsetX, 0));
                    drawLeft = Math.max(screenWidth - scaledWidth,
                            Math.min(focusX - offsetY, 0));
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.log("drawLastPage", "ACTION_UP=(" + (int) event.getX() + "," + (int) event.getY() + ")");
                if (drawingLastPage) {
                    // Hit-tests the lift point against the button rectangle of the page at
                    // pageCount - 1.
                    PreviewPage page = pages.get(pageCount - 1);
                    if (page != null && page.buttonRect != null) {
                        if (page.buttonRect.contains((int) event.getX(), (int) event.getY())) {
                            if (callBack != null) {
                                callBack.handlerLastPageEvent();
                            }
                        }
                    }
                }
                break;

        }
        return true;
    }

    /**
     * 清除所有cache
     */
    public void clearBitmaps() {
        bitmapCache.clear();
    }

    /**
     * Recycles cached bitmaps when the view is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        clearBitmaps();
        super.finalize();
    }

    /**
     * Written by onDraw, read by onTouchEvent for zoom locking and button taps.
     */
    private boolean drawingLastPage = false;
    /**
     * Text drawn over the last page when it is rendered as the intro page.
     */
    public String lastPageHint;

    /**
     * Draws firstVisible..lastVisible as found by the loader's last pass; before the first pass
     * both are 0, so only page 0 is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        PreviewPage page = null;
        for (int i = firstVisible; i <= lastVisible; i++) {
            page = pages.get(i);
            // Pages take the current flipEnabled value on every frame.
            page.purchased = this.flipEnabled;
            Logger.logValue(page != null);
            if ("5".equals(page.priceType)) {
                if (i == pageCount - 1 && !flipEnabled) {
                    drawingLastPage = true;
                    page.downloadState = readerInfo;
                    page.overlayText = lastPageHint;
                    page.drawIntroPage(canvas, (int) drawLeft, (int) drawTop, 1);
                    // Returning here skips any later page and the scroll listener for this frame.
                    return;
                }
            }
            drawingLastPage = false;
            // A page with no cached bitmap is still drawn, with null for the bitmap.
            if (bitmapCache.hasBitmap(i)) {
                Bitmap bitmap = bitmapCache.getBitmap(i);
                page.drawPreview(canvas, (int) drawLeft, (int) drawTop, bitmap,
                        this.scaleRate);
            } else {
                page.drawPreview(canvas, (int) drawLeft, (int) drawTop, null,
                        this.scaleRate);
            }
        }
        // Reports the range found by updateVisibleRange, not the range just drawn.
        if (this.pageScrollListener != null) {
            pageScrollListener.onPageScroll(startPage, endPage);
        }
    }


    /**
     * Scrolls to the page top: a page at 3850 and scale 2 gives drawTop -7701. The extra pixel
     * keeps the previous page, whose bottom edge sits exactly there, out of the visible range. No
     * redraw is requested here.
     */
    public void scrollToPage(int index) {
        int target = index;
        if (layoutMode == 1) {
            target = 0;
        }
        this.drawTop = -pages.get(target).pageNumber * this.scaleRate - 1;
    }

    /**
     * 手指按下时x坐标
     */
    int downX = 0;
    /**
     * 手指按下时y坐标
     */
    int downY = 0;

    /**
     * Paging slop used to tell taps from drags.
     */
    private int touchSlop;

    int scrollIndex = 0;

    String bookPath = "";
    String fallbackPath = "";
    public String primaryPath = "";
    /**
     * Count given to setPageData; the last page index is pageCount - 1.
     */
    int pageCount = 0;


    /**
     * 显示Bar动画
     */
    private void showBar(RelativeLayout layout, String mode) {
        // The top bar slides down from one bar height above its place; the bottom bar slides up
        // from one parent height below.
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta;
        if (mode.equals("top")) {
            ta = new TranslateAnimation(0, 0,
                    -this.callBack.getTopBar().getHeight(), 0);
        } else {
            ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0);
        }
        ta.setDuration(300);
        as.addAnimation(ta);
        layout.startAnimation(as);
        // Both bars are made visible when either bar's slide starts, so they show for the whole
        // animation.
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                PreViewDrawPage.this.callBack.getTopBar()
                        .setVisibility(View.VISIBLE);
                PreViewDrawPage.this.callBack.getBottomBar().setVisibility(
                        View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                PreViewDrawPage.this.callBack.getTopBar()
                        .setVisibility(View.VISIBLE);
                PreViewDrawPage.this.callBack.getBottomBar().setVisibility(
                        View.VISIBLE);
                layout.clearAnimation();
            }
        });
    }

    /**
     * 隐藏Bar
     */
    private void hideBar(RelativeLayout layout, String mode) {
        // The top bar slides up by its own height; the bottom bar slides down by one parent
        // height.
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta;
        if (mode.equals("top")) {
            ta = new TranslateAnimation(0, 0, 0,
                    -this.callBack.getTopBar().getHeight());
        } else {
            ta = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_PARENT, 1);
        }
        ta.setDuration(300);
        as.addAnimation(ta);
        layout.startAnimation(as);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // Both bars become GONE when either bar's slide ends.
            @Override
            public void onAnimationEnd(Animation arg0) {
                PreViewDrawPage.this.callBack.getTopBar()
                        .setVisibility(View.GONE);
                PreViewDrawPage.this.callBack.getBottomBar().setVisibility(
                        View.GONE);
                layout.clearAnimation();
            }
        });
    }
}
