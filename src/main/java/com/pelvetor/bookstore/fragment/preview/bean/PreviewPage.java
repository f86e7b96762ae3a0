/*
 * Loads, caches and draws one page of a document preview. loadPage queues a task on the shared
 * single-thread executor. The task runs readBitmap, which downloads the page image into a local
 * cache file unless it is already there, then decodes it. The task hands the bitmap to the static
 * listener. On the first successful load it also fixes the page height from the image's aspect
 * ratio. Drawing runs on the caller's thread and reads the volatile bounds. drawPreview paints a
 * loaded page or a white placeholder, and drawIntroPage renders a notice page whose action button
 * rectangle is kept in buttonRect for hit-testing.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookstore.fragment.preview.callback.PageBitmapListener;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.ImageBlurUtils;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.oauth.SignUtils;

import app.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class PreviewPage {
    public static final String cacheDir = CloudSettings.bookReaderDir + "cache";
    /**
     * One listener is shared by every page; it is called without a null check, so it must be set
     * before any load finishes.
     */
    public static PageBitmapListener cache;

    public BookDocument.CollectionState downloadState;
    public boolean purchased;
    public int totalPages;
    public int beanPrice;
    public String priceType;
    public String overlayText;
    public String introText;
    public int thumbnailMode;

    /**
     * Pages that share one holder have their loads run one after another on its single thread.
     */
    PreviewExecutor executorHolder;
    /**
     * Written on the executor thread and read while drawing; volatile makes the new Rect visible
     * to the drawing thread.
     */
    volatile Rect bounds;
    /**
     * Flips to true once, after the first bitmap gives the real aspect ratio; later loads leave
     * the size alone.
     */
    volatile boolean sizeKnown = false;
    int pageIndex = -1;
    int pageWidth, pageHeight;
    int pageNumber;
    String baseUrl = System.getProperty("app.server.preview", "http://203.0.113.73/") + "index.jsp?";
    Paint borderPaint = new Paint();
    Paint fillPaint = new Paint();

    public Rect buttonRect = null;

    /**
     * Returns at once; the work runs later on the executor, and only IO errors are caught and
     * printed inside the task.
     */
    public void loadPage(final String path) {
        executorHolder.executor.submit(new Runnable() {
            public void run() {
                try {
                    // With priceType "5", no purchase and the last page, nothing is fetched, so
                    // that page is drawn with the white fill.
                    if("5".equals(priceType) && pageIndex == totalPages-1 && !purchased)
                        return;
                    Bitmap b = readBitmap(path);
                    if (b != null) {
                    	// Shrinks each side to a fifth, for example 1000x1400 to 200x280, before
                    	// blurring, so the blur runs on far fewer pixels.
                    	if("5".equals(priceType) && !purchased && thumbnailMode==1){
                        	b=Bitmap.createScaledBitmap(b, b.getWidth()/5, b.getHeight()/5, true);
                        	b=ImageBlurUtils.blur(b, 1, true);
                        }
                        // The listener sees sizeKnown as it was before this load, so on the first
                        // load it receives false.
                        cache.onBitmapLoaded(b, pageIndex, sizeKnown);
                        if (!sizeKnown) {
                            float bw = b.getWidth();
                            float bh = b.getHeight();
                            float ratio = bh / bw;
                            float w = pageWidth;
                            // Keeps the width and scales the height by the image ratio. For
                            // example, an 800x1200 bitmap with pageWidth 600 gives a ratio of 1.5
                            // and pageHeight 900.
                            pageHeight = (int) (ratio * w);
                            // bounds is assigned before sizeKnown is set, and onReset follows, so
                            // listeners that re-layout see the new size.
                            bounds = new Rect(0, 0, pageWidth, pageHeight);
                            sizeKnown = true;
                            cache.onReset();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Cache name is cacheDir/path + "docinPv" + the 1-based page number, so pageIndex 0 maps to
     * suffix 1.
     */
    private Bitmap readBitmap(String path) throws IOException {
        String localPath = cacheDir + File.separator + path + "docinPv" + (pageIndex + 1);
        File tempFile = new File(localPath);
        if (!tempFile.exists()) {
            String url = baseUrl + buildPreviewUrl(path, pageIndex + 1);
            URL imageUrl = new URL(url);
            URLConnection connection = imageUrl.openConnection();
            InputStream is = connection.getInputStream();
            // Writing to a ".part" file and renaming it only when the copy ends means a broken
            // download never leaves a file that the exists() check would later accept.
            File partFile = new File(localPath + ".part");
            FileOutputStream fos = null;
            boolean complete = false;
            try {
                fos = new FileOutputStream(partFile);
                byte[] data = new byte[1024];
                int len = 0;
                while ((len = is.read(data)) != -1) {
                    fos.write(data, 0, len);
                }
                fos.close();
                // renameTo returns false on failure; then complete stays false and the finally
                // block removes the partial file.
                complete = partFile.renameTo(tempFile);
            } finally {
                if (!complete) {
                    IoUtils.closeQuietly(fos);
                    partFile.delete();
                }
                is.close();
            }
        }
        // decodeFile yields null for a missing or undecodable file, which loadPage treats as
        // nothing loaded.
        return BitmapFactory.decodeFile(localPath);
    }

    /**
     * The given height is only a placeholder until the first bitmap sets the real ratio in
     * loadPage.
     */
    public PreviewPage(int w, int h, int pageIndex, PreviewExecutor executor) {
        pageWidth = w;
        pageHeight = h;
        bounds = new Rect(0, 0, pageWidth, pageHeight);
        borderPaint.setColor(Color.rgb(165, 160, 158));
        borderPaint.setStrokeWidth(4);
        borderPaint.setTextSize(30);
        
        fillPaint.setColor(Color.WHITE);
        this.pageIndex = pageIndex;
        executorHolder = executor;
    }

    public void drawPreview(Canvas canvas, int x, int y, Bitmap b, float scale) {
        // Takes a bounds-sized region from the bitmap's top-left corner. dst is bounds scaled,
        // then shifted. For example, bounds 600x900, scale 0.5 and (x, y) = (10, 20) give (10, 20,
        // 310, 470).
        Rect src = new Rect(0, 0, bounds.width(), bounds.height());
        RectF dst = new RectF(bounds.left * scale, bounds.top * scale, bounds.right * scale, bounds.bottom * scale);
        dst.offset(x, y);
        if (b == null) {
            canvas.drawRect(dst, fillPaint);
        } else {
            canvas.drawBitmap(b, src, dst, borderPaint);
        }
        //draw border
        canvas.drawLine(bounds.left * scale, bounds.bottom * scale + y - 2, bounds.right * scale, bounds.bottom * scale + y - 2, borderPaint);
        // The text is centred on the width of the last activity's screen and placed half a screen
        // height below the page's bottom edge.
        canvas.drawText("正在努力为您加载... ", bounds.left * scale + AppUtils.getScreenWidth(DocinApplication.getInstance().getLastActivity()) / 2 - measureTextWidth(borderPaint, "正在努力为您加载... ") / 2, bounds.bottom * scale + y + AppUtils.getScreenHeight(DocinApplication.getInstance().getLastActivity()) / 2, borderPaint);
    }

    public static float measureTextWidth(Paint mTextPaint, String text) {
        return mTextPaint.measureText(text);
    }

    public int getPageIndex() {
        return pageIndex;
    }


    /**
     * Here pageIndex is the 1-based page number that readBitmap passes. The width is the smaller
     * screen side, so portrait and landscape ask for the same size; 1080x1920 gives 1080. The
     * signed result is appended after baseUrl.
     */
    public String buildPreviewUrl(String path, int pageIndex) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("file", path);
        map.put("width", String.valueOf(Math.min(AppUtils.getScreenWidth(DocinApplication.getInstance().getLastActivity()),AppUtils.getScreenHeight(DocinApplication.getInstance().getLastActivity()))));
        map.put("pageno", "" + pageIndex);
        map.put("pt", "android");
        map.put("app", "shelf");
        return SignUtils.sign(map);
    }

    /**
     * Renders into a new pageWidth x pageHeight bitmap on every call, then scales it into dst. It
     * calls drawButton, which refreshes buttonRect as a side effect.
     */
    public void drawIntroPage(Canvas canvas, int x, int y, float scale) {
        Rect src = new Rect(0, 0, bounds.width(), bounds.height());
        RectF dst = new RectF(bounds.left * scale, bounds.top * scale, bounds.right * scale, bounds.bottom * scale);
        dst.offset(x, y);
        
        Bitmap b = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
    	c.drawColor(Color.WHITE);
    	
    	Paint p = new Paint();
        p.setColor(Color.BLACK);
    	p.setAntiAlias(true);
        p.setTextSize(AppUtils.dpToPx(18));
        String str = "只提供部分预览";
        float textWidth = p.measureText(str, 0, str.length());
        // Both heading lines are horizontally centred and sit 95dp and 70dp above the vertical
        // middle.
        c.drawText(str, (dst.width()-textWidth)/2, dst.height()/2-AppUtils.dpToPx(95), p);
        str = "请购买后下载阅读全本。";
        textWidth = p.measureText(str, 0, str.length());
        c.drawText(str, (dst.width()-textWidth)/2, dst.height()/2-AppUtils.dpToPx(70), p);
        
        drawButton(c, dst, x, y);
        
        p.setColor(Color.rgb(165, 160, 158));
        c.drawLine(AppUtils.dpToPx(15), dst.height()/2+AppUtils.dpToPx(35), dst.width()-AppUtils.dpToPx(15), dst.height()/2+AppUtils.dpToPx(38), p);
        
        str = "该文档简介：" + introText;
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AppUtils.dpToPx(15));
        // Wraps the intro text to the dst width minus a 25dp margin on each side. For example, if
        // dpToPx(25) is 50, a 600-wide dst gives 500.
        StaticLayout sl = new StaticLayout(str, textPaint, (int)dst.width()-AppUtils.dpToPx(25)*2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true); 
        // Moves the origin so the layout, which draws at (0,0), starts at the left margin 55dp
        // below the middle.
        c.translate(AppUtils.dpToPx(25), dst.height()/2 + AppUtils.dpToPx(55));
        sl.draw(c); 
        c.translate(0, 0);
        
        canvas.drawBitmap(b, src, dst, null);
    }
    
    /**
     * The button is 150dp wide and 40dp tall and ends at the vertical middle. For example, a rect
     * width of 600 with dpToPx(150) = 300 gives left 150 and right 450.
     */
    private void drawButton(Canvas canvas, RectF rect, int x, int y){
    	String btn = "";
        Rect downBtn = new Rect(
        		(int) (rect.width() - AppUtils.dpToPx(150)) / 2, 
        		(int)rect.height()/2-AppUtils.dpToPx(40), 
        		(int) (rect.width() + AppUtils.dpToPx(150)) / 2, 
        		(int)rect.height()/2);
        // The hit area is 5 px larger on each side and shifted by rect.top only, to match where
        // the page sits vertically.
        buttonRect = new Rect(downBtn.left-5, downBtn.top-5+(int)rect.top, downBtn.right+5, downBtn.bottom+5+(int)rect.top);

        Paint p = new Paint();
        p.setColor(Color.parseColor("#FF9000"));
        RectF oval = new RectF(downBtn);
        float d = AppUtils.dpToPx(3);
        canvas.drawRoundRect(oval, d, d, p);
        // Without a purchase, only priceType "5" gets a label, showing the bean price; every other
        // unpaid type except "1" keeps an empty label.
        if (!purchased && !"1".equals(priceType)) {
            if ("5".equals(priceType)) {
            	btn = beanPrice + "豆点购买";
            }
        } else {
        	switch (downloadState) {
        	case NOT_COLLECTION:
        	case COLLECTIONED:
        		btn = "下载";
        		// Drawing promotes NOT_COLLECTION to COLLECTIONED, so this method changes state on
        		// every render.
        		downloadState = BookDocument.CollectionState.COLLECTIONED;
        		if("1".equals(priceType))
        			btn = "免费下载";
        		break;
        	case DOWNLOADING:
        		btn = "下载中";
        		// While downloading there is no hit area, so callers that check buttonRect for
        		// null ignore taps.
        		buttonRect = null;
        		break;
        	case DOWNLOADED:
        		btn = "阅读";
        		break;
        	default:
        		break;
        	}
        }
        // A non-empty overlayText replaces whichever label the state logic picked.
        if (!TextUtils.isEmpty(overlayText)) {
        	btn = overlayText;
        }
		Paint bp = new Paint();
        bp.setTextSize(AppUtils.dpToPx(18));
        bp.setAntiAlias(true);
        bp.setColor(Color.WHITE);
        float textWidth = bp.measureText(btn, 0, btn.length());
        // The baseline is 15dp above the middle, inside the button that spans 40dp above the
        // middle down to the middle.
        canvas.drawText(btn, (rect.width()-textWidth)/2, rect.height()/2-AppUtils.dpToPx(15), bp);
    }
}
