package com.pelvetor.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the native MuPDF engine (libmupdf), which is not part of this build. It hands on to
 * Apache PDFBox: it opens a PDF, counts its pages and gives their sizes, draws a page or a patch of
 * it into the Android Bitmap that the viewer passes (PDFBox renders into an AWT image, whose pixels
 * are copied), and gives a page's text for search. What only the native engine gives (selection,
 * outline, password decryption, JavaScript alerts) is reported as absent: nothing selected, no
 * outline, a document with a password stays locked, no alert.
 */
public class MuPDFCore {

    public boolean isFlashOpen;
    public boolean isPreView;
    public boolean isCommercialKitDocument;
    public boolean doBlur;
    public String documentId;
    public String realDocumentId;
    public String documentSid;
    public String lastPageType;
    public app.model3.DocumentDetail.DocumentState documentState;
    public int docCurrentPrice;
    public PreViewActivity.ShareData shareData;
    /** Filled by transformRects(): the given rects in view coordinates. */
    public RectF[] transformRects;
    /** Filled by hkselect(): the selected characters in page coordinates. */
    public TextChar[] tRectsInFile;

    private PDDocument document;
    private PDFRenderer renderer;
    private boolean locked;
    private int numPages = -1;
    private final ArrayList<PageView> pageViews = new ArrayList<PageView>();

    /** A file that is missing or no PDF throws, as the native engine does. */
    public MuPDFCore(Context context, String path) throws Exception {
        try {
            open(Loader.loadPDF(new File(path)));
        } catch (InvalidPasswordException e) {
            locked = true;
        }
    }

    public MuPDFCore(Context context, byte[] buffer) throws Exception {
        try {
            open(Loader.loadPDF(buffer));
        } catch (InvalidPasswordException e) {
            locked = true;
        }
    }

    private void open(PDDocument document) {
        this.document = document;
        renderer = new PDFRenderer(document);
    }

    public int countPages() {
        if (numPages >= 0) {
            return numPages;
        }
        return document == null ? 0 : document.getNumberOfPages();
    }

    /** Flash (server-rendered) documents give their page count from the server. */
    public void setNumPages(int numPages) {
        this.numPages = numPages;
    }

    public boolean needsPassword() {
        return locked;
    }

    public boolean authenticatePassword(String password) {
        return !locked;
    }

    /** The page size in points, as the page is shown (a page turned by 90 or 270 degrees is swapped). */
    public synchronized PointF getPageSize(int page) {
        if (document == null || page < 0 || page >= document.getNumberOfPages()) {
            return new PointF(0, 0);
        }
        PDPage p = document.getPage(page);
        float width = p.getCropBox().getWidth();
        float height = p.getCropBox().getHeight();
        return p.getRotation() % 180 == 0 ? new PointF(width, height) : new PointF(height, width);
    }

    /** True when the first page is narrower than it is high. */
    public boolean isWidthSmaller() {
        PointF size = getPageSize(0);
        return size.x < size.y;
    }

    /**
     * Draws the patch (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into bm.
     * A page outside the document leaves bm white.
     */
    public synchronized void drawPage(int page, Bitmap bm, int pageW, int pageH, int patchX, int patchY,
            int patchW, int patchH) {
        bm.eraseColor(Color.WHITE);
        PointF size = getPageSize(page);
        if (size.x <= 0 || size.y <= 0) {
            return;
        }
        int width = Math.min(patchW, bm.getWidth());
        int height = Math.min(patchH, bm.getHeight());
        if (width <= 0 || height <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(java.awt.Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(-patchX, -patchY);
            renderer.renderPageToGraphics(page, graphics, pageW / size.x, pageH / size.y);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            graphics.dispose();
        }
        bm.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
    }

    public Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bm = Bitmap.createBitmap(Math.max(1, patchW), Math.max(1, patchH), Bitmap.Config.ARGB_8888);
        drawPage(page, bm, pageW, pageH, patchX, patchY, patchW, patchH);
        return bm;
    }

    /**
     * Renders one page for a page view: the listener first learns the page size (and sets the
     * patch), then gets the bitmap, or onError when the page cannot be drawn.
     */
    public void loadPage(Render render, OnRenderListener listener) {
        PointF size = getPageSize(render.pageIndex);
        if (size.x <= 0 || size.y <= 0) {
            listener.onError(render);
            return;
        }
        listener.getPageSize(render, size);
        Bitmap bm = drawPage(render.pageIndex, render.pageW, render.pageH, render.patchX, render.patchY,
                render.patchW, render.patchH);
        if (render.isNightMode) {
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(render.bgColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        listener.onFinish(render, bm);
    }

    public OutlineItem[] getOutline() {
        return null;
    }

    /** The text of a page, for search and reading notes; empty for a page outside the document. */
    public synchronized String getPartContent(int page, int width, int height) {
        if (document == null || page < 0 || page >= document.getNumberOfPages()) {
            return "";
        }
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            return stripper.getText(document);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSelectContent() {
        return "";
    }

    /** Selects the characters inside box; the stand-in selects nothing. */
    public TextChar[] hkselect(RectF box, int page, int width, int height) {
        tRectsInFile = new TextChar[0];
        return tRectsInFile;
    }

    /** Scales rects given in page coordinates to a view of width x height. */
    public void transformRects(TextChar[] rects, int page, int width, int height) {
        PointF size = getPageSize(page);
        float sx = size.x > 0 ? width / size.x : 1;
        float sy = size.y > 0 ? height / size.y : 1;
        float scale = Math.min(sx, sy);
        transformRects = new RectF[rects.length];
        for (int i = 0; i < rects.length; i++) {
            transformRects[i] = new RectF(rects[i].left * scale, rects[i].top * scale,
                    rects[i].right * scale, rects[i].bottom * scale);
        }
    }

    public void addPageView(PageView view) {
        pageViews.add(view);
    }

    public void removeAllPageView() {
        pageViews.clear();
    }

    public void startAlerts() {
    }

    public void stopAlerts() {
    }

    /** The stand-in runs no document JavaScript, so there is never an alert to wait for. */
    public MuPDFAlert waitForAlert() {
        return null;
    }

    public void replyToAlert(MuPDFAlert alert) {
    }

    public synchronized void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        document = null;
        renderer = null;
        pageViews.clear();
    }

    /** What to draw of one page: its index, the scaled page size, the patch and the colours. */
    public static class Render implements Cloneable {
        public int pageIndex;
        public int pageW;
        public int pageH;
        public int patchX;
        public int patchY;
        public int patchW;
        public int patchH;
        public int bgColor;
        public int textColor;
        public boolean isNightMode;
        public boolean isCutMode;
        public boolean isWatermarkMode;

        @Override
        public Render clone() {
            try {
                return (Render) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public interface OnRenderListener {
        void onError(Render render);

        void onFinish(Render render, Bitmap bitmap);

        void getPageSize(Render render, PointF size);

        String getPageURL(Render render);

        String getHeadURL(Render render);
    }
}
