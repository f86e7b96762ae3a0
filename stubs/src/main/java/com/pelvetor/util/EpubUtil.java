package com.pelvetor.util;

/* Stand-in for state kept by the FBReader/ZLibrary text engine (not rebuilt here), which loads an EPUB chapter by chapter. */
/**
 * Where reading stands in an EPUB that the legacy reader loads chapter by chapter: the chapter
 * (paragraph file) now shown, and how many the book has.
 */
public class EpubUtil {
	private static int PARAGRAPH_NUMBER = 0;
	private static int PARAGRAPH_MAX = 0;

	public static int getEpubUtil_PARAGRAPH_NUMBER() {
		return PARAGRAPH_NUMBER;
	}

	public static int getEpubUtil_PARAGRAPH_MAX() {
		return PARAGRAPH_MAX;
	}
}
