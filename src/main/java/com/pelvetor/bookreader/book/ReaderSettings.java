/*
 * Mutable holder for reader display settings: font size and family, night mode, margin, line
 * spacing, top padding, title, subtitle, footer and a ReadPosition. fontSize, nightMode,
 * fontFamily, position and title are also public, so they can be written without the setters.
 */
package com.pelvetor.bookreader.book;

public class ReaderSettings {
	/**
	 * These are public and not final, so any code can change their values 1, 2 and 3 at run time.
	 */
	public static int STATE_ONE = 1;
	public static int STATE_TWO = 2;
	public static int STATE_THREE = 3;

	public int fontSize;
	public boolean nightMode;
	public String fontFamily;

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	private String subtitle;
	private int paddingTop;
	private String footer;
	private int margin;
	private int lineSpacing;
	public ReadPosition position;
	public String title;

	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public String getTitle() {
		return title;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ReadPosition getPosition() {
		return position;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * Stores the reference as given, so later changes to that ReadPosition show here.
	 */
	public void setPosition(ReadPosition position) {
		this.position = position;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public boolean isNightMode() {
		return nightMode;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public String getFooter() {
		return footer;
	}
}
