// Replacement for APV's PDF renderer (cx.hell.android.pdfview, a native renderer not served by the registry),
// handing on to the platform's PdfRenderer: page sizes, and a page region rendered as ARGB pixels.
package cx.hell.android.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class PDF {
    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final PdfRenderer renderer;

    public PDF(File file) throws IOException {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /** Fills size with the page's size in points. */
    public synchronized int getPageSize(int page, Size size) {
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            size.width = p.getWidth();
            size.height = p.getHeight();
        } finally {
            p.close();
        }
        return 0;
    }

    /**
     * Renders the region of the page that starts at (left, top) of the page scaled by zoom per mille, in
     * size.width x size.height pixels, and gives its ARGB pixels row by row.
     */
    public synchronized int[] renderPage(int page, int zoom, int left, int top, int rotation, boolean gray,
            boolean skipImages, Size size) {
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page p = renderer.openPage(page);
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(zoom / 1000f, zoom / 1000f);
            matrix.postTranslate(-left, -top);
            p.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            p.close();
        }
        int[] pixels = new int[size.width * size.height];
        bitmap.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        bitmap.recycle();
        return pixels;
    }
}
