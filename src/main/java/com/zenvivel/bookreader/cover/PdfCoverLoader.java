/*
 * Renders a PDF's cover through MuPDFCore into a 240 x 320 ARGB_8888 bitmap, using a lazily
 * created singleton. Each call opens a core for the file, draws, then destroys the core and clears
 * the field in finally, so no document stays open between calls. The result is null when the PDF
 * plugin still needs installing, the core cannot open, the file needs a password, or drawing
 * throws.
 */
package com.zenvivel.bookreader.cover;

import android.graphics.Bitmap;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.mupdf.MuPDFCore;
import com.pelvetor.newshelf.plugin.PdfPluginManager;

public class PdfCoverLoader {

	private static PdfCoverLoader instance;
	private MuPDFCore core;

	private PdfCoverLoader() {
	}

	public static PdfCoverLoader getInstance() {
		if (instance == null) {
			// Double-checked locking: the second null test stops two threads that both passed the
			// first test from each creating an instance.
			synchronized (PdfCoverLoader.class) {
				if (instance == null) {
					instance = new PdfCoverLoader();
				}
			}
		}
		return instance;
	}
	
	
	public Bitmap renderCover(String filePath) {
		Bitmap bm = null;

		if (PdfPluginManager.getInstance().needsInstall())
			return bm;

		if (getCore() == null) {
			try {
				MuPDFCore core = openCore(filePath);
				setCore(core);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Logger.log("pdfcover", "core == null: " + (getCore() == null));

		if (getCore() != null) {
			try {
				// This return still runs the finally block, so the core is destroyed here too.
				if (getCore().needsPassword())
					return bm;
				
				bm = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		        core.drawPage(-3, bm, 240, 320, 0, 0, 240, 320);   
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				getCore().onDestroy();
				setCore(null);
			}
		}

		return bm;
	}

	private void setCore(MuPDFCore core) {
		this.core = core;
	}

	private MuPDFCore getCore() {
		return this.core;
	}

	private MuPDFCore openCore(String fileName) {
		MuPDFCore core = null;
		try {
			setCore(new MuPDFCore(DocinApplication.getInstance().getLastActivity(), fileName));
		} catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
			return core;
		}
		core = getCore();
		return core;
	}
	
}
