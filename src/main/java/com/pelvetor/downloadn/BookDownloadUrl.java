package com.pelvetor.downloadn;

import java.util.ArrayList;

/** One address a book can be fetched from, with the type of the file it gives. */
public class BookDownloadUrl {

	private final String fileType;
	private final String downloadLink;

	public BookDownloadUrl(String fileType, String downloadLink) {
		this.fileType = fileType;
		this.downloadLink = downloadLink;
	}

	public String getFileType() {
		return fileType;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	/** The list a download task takes, holding this one address. */
	public static ArrayList<BookDownloadUrl> createSingleDownloadUrl(String fileType, String downloadLink) {
		ArrayList<BookDownloadUrl> urls = new ArrayList<BookDownloadUrl>();
		urls.add(new BookDownloadUrl(fileType, downloadLink));
		return urls;
	}
}
