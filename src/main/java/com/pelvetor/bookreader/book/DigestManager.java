/*
 * Manages the highlights of one book. Each highlight is saved through AnnotationManager and
 * registered with the native CBook as a DigestCallbackImp built from Highlight.toNote. Adds,
 * removes and updates refresh the reader view's current page. book must be set before init, which
 * loads the stored highlights, installs the underline color callback and registers every highlight
 * not flagged deleted. The underline color lives in a field that the installed callbacks read each
 * time they are called.
 */
package com.pelvetor.bookreader.book;

import com.pelvetor.CBook.CBook;
import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.bookreader.book.storage.AnnotationManager;
import com.pelvetor.bookreader.book.engine.CBookEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DigestManager {
	
	private AnnotationManager database = new AnnotationManager();
	
	public int underlineColor;
	
	public CBookEngine book;

	public int chapterIndex;

	/**
	 * Package-private list shared with getDigests. Callers receive the live list, not a copy.
	 */
	List<Highlight> digests = new ArrayList<Highlight>();

	/**
	 * Highlights must be loaded before they can be registered, so init calls loadDigests first and
	 * only then registers them.
	 */
	public void init() {
		loadDigests();

		loadUnderlineColor();

		int size = digests.size();
		for (int i = 0; i < size; i++) {
			Highlight digest = digests.get(i);
			if (digest.deleted == 0) {
				addDigestCallback(digest);
			}
		}
	}

	public void loadDigests() {
		digests = database.getDigests(book.bookId);
	}

	public List<Highlight> getDigests() {
		return this.digests;
	}

	public void addDigest(Highlight digest) {
		// The engine's text for the start position is stored as the chapter title before the
		// highlight is saved.
		digest.chapterTitle = this.book.getPositionText(digest.startPosition);
		database.saveDigest(this.book.bookId, digest);
		this.digests.add(digest);
		addDigestCallback(digest);
	}

	public void removeDigest(Highlight digest) {
		CBookInterfaceImp.DigestCallbackImp c = new CBookInterfaceImp.DigestCallbackImp(Highlight.toNote(digest));
		this.book.getCBook().removeDigest(c);
		digest.deleted = 1;
		digest.isNew = 1;
		// Same rule as bookmarks. A server-known highlight keeps its row, flagged deleted, so a
		// sync can report the deletion. A local-only highlight's row is deleted.
		if (digest.serverId > 0) {
			database.updateDigest(digest);
		} else {
			database.deleteDigest(digest.localId);
		}
		int size = this.digests.size();
		for (int i = 0; i < size; i++) {
			if (digest.localId == digests.get(i).localId) {
				digests.remove(i);
				break;
			}
		}
		book.getReaderActivity().docinReadView2.refreshCurrentPage();
	}

	private void addDigestCallback(Highlight digest) {
		CBookInterfaceImp.DigestCallbackImp c = new CBookInterfaceImp.DigestCallbackImp(Highlight.toNote(digest));
		this.book.getCBook().addDigest(c);
		book.getReaderActivity().docinReadView2.refreshCurrentPage();
	}

	/**
	 * Removes and then re-adds the note so the engine picks up changed fields such as the color.
	 * No page refresh happens here.
	 */
	private void refreshDigestCallback(Highlight digest) {
		CBookInterfaceImp.DigestCallbackImp c = new CBookInterfaceImp.DigestCallbackImp(Highlight.toNote(digest));
		this.book.getCBook().removeDigest(c);
		this.book.getCBook().addDigest(c);
	}

	public void loadUnderlineColor() {
		underlineColor = database.getUnderlineColor();
		// The anonymous callback reads underlineColor when the engine calls it, so later changes
		// to the field take effect without installing a new callback.
		CBook.UnderLineCallBack call = new CBook.UnderLineCallBack() {
			@Override
			public int getUnderLineColor() {
				return underlineColor;
			}
		};
		this.book.getCBook().setUnderLineColor(call);
	}

	public void setUnderlineColor(int color) {
		database.setUnderlineColor(color);
		underlineColor = color;
		CBook.UnderLineCallBack call = new CBook.UnderLineCallBack() {
			@Override
			public int getUnderLineColor() {
				return underlineColor;
			}
		};
		this.book.getCBook().setUnderLineColor(call);
	}

	/**
	 * Linear search by localId. Returns null when nothing matches.
	 */
	public Highlight findDigest(int local_id) {
		Highlight foundDigest = null;
		int size = this.digests.size();
		for (int i = 0; i < size; i++) {
			if (local_id == digests.get(i).localId) {
				foundDigest = digests.get(i);
				break;
			}
		}
		return foundDigest;
	}

	public void updateDigest(Highlight digest) {
		// Updating any highlight first makes its line color the saved global underline color.
		setUnderlineColor(digest.lineColor);
		// A localId of -1 marks a highlight that has not been stored yet. addDigest saves it and
		// registers it instead.
		if (digest.localId != -1) {
			digest.modifyTime = System.currentTimeMillis();
			refreshDigestCallback(digest);
			database.updateDigest(digest);
		} else {
			addDigest(digest);
		}
		book.getReaderActivity().docinReadView2.refreshCurrentPage();
	}

	public void saveDigest(Highlight digest) {
		refreshDigestCallback(digest);
		book.getReaderActivity().docinReadView2.refreshCurrentPage();
		database.updateDigest(digest);
	}

	public void reload() {
		// The current highlights are unregistered before the list is replaced. Without this step,
		// the old notes would stay registered in the engine alongside the reloaded ones.
		int size = this.digests.size();
		for (int i = 0; i < size; i++) {
			if (digests.get(i).deleted == 0) {
				CBookInterfaceImp.DigestCallbackImp c = new CBookInterfaceImp.DigestCallbackImp(Highlight.toNote(digests.get(i)));
				this.book.getCBook().removeDigest(c);
			}
		}
		loadDigests();
		size = this.digests.size();
		for (int i = 0; i < size; i++) {
			Highlight digest = digests.get(i);
			if (digest.deleted == 0) {
				addDigestCallback(digest);
			}
		}
	}

	public void sortDigests() {

		Collections.sort(digests, new Comparator() {

			@Override
			public int compare(Object arg0, Object arg1) {
				return compareHighlights((Highlight) arg0, (Highlight) arg1);
			}

			public int compareHighlights(Highlight h1, Highlight h2) {
				// Same ordering as the bookmark sort, applied to each highlight's start position.
				int result = 1;
				if (h1.startPosition.chapterIndex != h2.startPosition.chapterIndex) {
					if (h1.startPosition.chapterIndex <= h2.startPosition.chapterIndex)
						result = -1;
				} else if (h1.startPosition.paragraphIndexInChapter != h2.startPosition.paragraphIndexInChapter) {
					if (h1.startPosition.paragraphIndexInChapter <= h2.startPosition.paragraphIndexInChapter)
						result = -1;
				} else if (h1.startPosition.stringIndexInParagraph < h2.startPosition.stringIndexInParagraph)
					result = -1;
				else if (h1.startPosition.stringIndexInParagraph == h2.startPosition.stringIndexInParagraph)
					result = 0;
				return result;
			}
		});
	}
}
