/*
 * Models one page of a document preview: it fetches the page image, caches it on external storage
 * and draws it onto a canvas. loadImage runs on the manager's single-thread executor, reads the
 * cached file or downloads it first, then reports the bitmap and, on the first load only, the
 * page's new height through the static pageResizeCallBack shared by every instance. draw paints
 * the bitmap, or a white block when none is given, scaled into the page rectangle that loading
 * sets. pageResizeCallBack must be assigned before resize or loadImage is called.
 */
package com.pelvetor.bookstore.fragment.preview.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import com.pelvetor.bookstore.fragment.preview.callback.PageResizeCallBack;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.login.QueryStringBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 每一页所代表的内容 1.能够根据页码获取图片
 */
public class PageInfo {
    /**
     * w and h give the page's starting layout size, and h is later replaced from the image's
     * aspect ratio. paint draws the bitmap, divider line and loading text; paint2 fills the
     * placeholder.
     */
    public PageInfo(int w, int h, int index, PreViewLoadImageManager manager) {
        layoutWidth = w;
        layoutHeight = h;
        firstRect = new Rect(0, 0, w, h);
        paint.setColor(Color.rgb(165, 160, 158));
        paint.setStrokeWidth(SPACE_LINE_W);
        paint.setTextSize(30);
        paint2.setColor(Color.WHITE);
        this.index = index;
        this.manager = manager;
    }

    public void resize() {
        pageResizeCallBack.onPageResize();
    }

    public void loadImage(final String documentId) {
        manager.executorService.submit(new Runnable() {
            @Override
            public void run() {
                //如果本地有图片，那么直接使用，否则，从网络获取
                try {
                    // The cache name is the document id, "docinPv" and the one-based page number,
                    // e.g. id "abc" at index 0 gives "abcdocinPv1" in the cache directory.
                    String localFileName =LOCALFILEPATH+  File.separator + documentId + "docinPv"+(PageInfo.this.index+1);
                    File cacheFile = new File(localFileName);
                    // The network is used only when no cached file exists. The download is written
                    // to a temporary file and moved to the cache path once complete.
                    if (!cacheFile.exists()) {
                        String postUrl = PageInfo.this.url + getParam(documentId, PageInfo.this.index + 1);
                        URL url = new URL(postUrl);
                        URLConnection urlConnection = url.openConnection();
                        File tmpFile = new File(localFileName + ".tmp");
                        InputStream is = urlConnection.getInputStream();
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(tmpFile);
                            try {
                                int len = 0;
                                byte[] buffer = new byte[1024];
                                while ((len = is.read(buffer)) != -1) {
                                    fileOutputStream.write(buffer, 0, len);
                                }
                            } finally {
                                fileOutputStream.close();
                            }
                        } finally {
                            is.close();
                        }
                        // If the rename fails, the cache path is still missing, decodeFile below
                        // returns null and nothing is reported.
                        tmpFile.renameTo(cacheFile);
                    }
                    Log.v("+_+","localFileName : "+localFileName);
                    Bitmap bm = BitmapFactory.decodeFile(localFileName);
                    if (bm != null) {
                        pageResizeCallBack.onLoadBitmap(bm, PageInfo.this.index, PageInfo.this.isResize);
                        // Only the first decoded bitmap resizes the page: the height is scaled to
                        // keep the image's aspect ratio at the fixed layout width, e.g. width 1080
                        // and an 800×1200 image give height 1620.
                        if (!PageInfo.this.isResize) {
                            float bmw = bm.getWidth();
                            float bmh = bm.getHeight();
                            float rw = PageInfo.this.layoutWidth;
                            PageInfo.this.layoutHeight = (int) ((bmh / bmw) * rw);
                            PageInfo.this.firstRect = new Rect(0, 0, PageInfo.this.layoutWidth, PageInfo.this.layoutHeight);
                            PageInfo.this.isResize = true;
                            pageResizeCallBack.onPageResize();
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

    public void draw(Canvas canvas, int left, int top, Bitmap bm, float scaleRate) {
        // src covers the page's unscaled size from the bitmap's top-left corner, so a bitmap
        // larger than firstRect is cropped before it is scaled.
        Rect src = new Rect(0, 0, firstRect.width(), firstRect.height());
        RectF des = new RectF(firstRect.left * scaleRate, firstRect.top
                * scaleRate, firstRect.right * scaleRate, firstRect.bottom
                * scaleRate);
        // The destination is firstRect scaled by scaleRate, then moved by left and top.
        des.offset(left, top);
        if (bm == null) {
            canvas.drawRect(des, paint2);
        } else {
            canvas.drawBitmap(bm, src, des, paint);
        }

        // The divider line is drawn 2 pixels above the scaled page bottom.
        canvas.drawLine(firstRect.left * scaleRate, firstRect.bottom * scaleRate
                + top - 2, firstRect.right * scaleRate, firstRect.bottom
                * scaleRate
                + top
                - 2, paint);

        String drawText = "正在努力为您加载... ";
        float drawTextLength = getFontlength(paint, drawText) / 2;
        // The loading text is centred on the screen width and placed half a screen height below
        // the page's bottom edge.
        canvas.drawText(
                drawText,
                firstRect.left * scaleRate
                        + AndroidTools.getmScreenW(DocinApplication
                        .getInstance().getLastActivity()) / 2
                        - drawTextLength,
                firstRect.bottom * scaleRate
                        + top
                        + AndroidTools.getmScreenH(DocinApplication
                        .getInstance().getLastActivity()) / 2, paint);
    }

    /**
     * 计算指定的字符串长度
     *
     * @param paint
     * @param str
     * @return float
     */
    public static float getFontlength(Paint paint, String str) {
        return paint.measureText(str);
    }

    public int getIndex() {
        return index;
    }

    /**
     * 预览图URL
     */
    String url = System.getProperty("app.server.preview", "http://203.0.113.10/") + "index.jsp?";

    /**
     * 生成文档url参数
     *
     * @param documentId
     * @param index
     * @return
     */
    public String getParam(String documentId, int index) {
        // Width is the shorter screen side, so the request stays the same in either orientation;
        // pageno arrives one-based from loadImage.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("file", documentId);
        parameters.put("width", Math.min(
                AndroidTools.getmScreenW(DocinApplication
                        .getInstance().getLastActivity()),
                AndroidTools.getmScreenH(DocinApplication
                        .getInstance().getLastActivity())) + "");
        parameters.put("pageno", index + "");
        parameters.put("pt", "android");
        parameters.put("app", "shelf");
        return QueryStringBuilder.buildQuery(parameters);
    }

    PreViewLoadImageManager manager;
    /**
     * 文档的第index页
     */
    int index = -1;
    /**
     * Current page size in pixels; layoutHeight and firstRect are rewritten by loadImage on the
     * executor thread.
     */
    int layoutWidth, layoutHeight;
    /**
     * Set once the first bitmap has fixed the page height, so later loads skip the resize.
     */
    boolean isResize = false;
    Rect firstRect;
    /**
     * Static, so every page reports to whichever callback was assigned last.
     */
    public static PageResizeCallBack pageResizeCallBack;
    Paint paint = new Paint();
    Paint paint2 = new Paint();
    /**
     * 分隔线宽度
     */
    static final int SPACE_LINE_W = 4;

    /**
     * loadImage writes here without creating the directory, so it must exist before any download
     * can be cached.
     */
    public static final String LOCALFILEPATH = android.os.Environment
            .getExternalStorageDirectory().getPath()
            + "/Docin/bookreader/cache";
    int layoutY;
}
