/*
 * Caches a response string per URL as a small XML file in the app's cache directory, storing the
 * max age beside it. setCache deletes any old file, writes a resources element holding maxAge then
 * content, and records a time through Util.updateFileTime; getCacheResponse returns the content
 * only while the time since that stamp is below the stored max age, and "" otherwise. Each read
 * reopens and parses the file, once for maxAge and once for content.
 */
package com.caldanex.open.model;

import android.content.Context;
import android.util.Xml;

import com.caldanex.open.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Cache {
	
	private Context mContext;
	private String mUrl;
	private File mCacheDir;
	private String mCacheFile;
	
	public Cache(Context context, String url) {
		mContext = context;
		mUrl = url;
		mCacheDir = mContext.getCacheDir();
		// The name is the URL's String.hashCode plus ".xml", so the same URL always maps to the
		// same file; the hash may be negative, giving a name such as "-12345.xml".
		mCacheFile = mUrl.hashCode() + ".xml";
	}

	public String getCacheResponse() throws CaldanexException {
		if(isCacheValid()) {
			return getCacheContent();
		} else {
			// The empty string stands for both a missing entry and an expired one.
			return "";
		}
	}

	public void setCache(String content, long maxAge) throws CaldanexException{
		File cacheFile = new File(mCacheDir.getAbsoluteFile(), mCacheFile);
		if(cacheFile.exists()) cacheFile.delete();
		createCacheXml(content, maxAge);
		
		Util.updateFileTime(mCacheDir.getAbsolutePath(), mCacheFile);
	}
	
	private boolean isCacheValid() throws CaldanexException {
		// The file is found by scanning the directory listing; if no name matches, the entry
		// counts as invalid.
		for(String fileName : mCacheDir.list()) {
			if(fileName.equals(mCacheFile)) {
				long cacheTime = Util.getFileTime(mCacheDir.getAbsolutePath(), mCacheFile);
				long cacheMaxAge = getCacheMaxAge();
				long currentTime = System.currentTimeMillis();
				
				// Example: stamp 1,000, now 61,000, maxAge 60,000 gives 60,000 < 60,000, false, so
				// an entry expires exactly at its max age; maxAge is compared directly with a
				// difference of System.currentTimeMillis values.
				if(currentTime - cacheTime < cacheMaxAge) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	private void createCacheXml(String content, long maxAge) throws CaldanexException {
		File file = new File(mCacheDir.getAbsolutePath(), mCacheFile);
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			BufferedWriter writer = new BufferedWriter(osw);

			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			
			// Writes resources containing maxAge and then content; the serializer escapes the
			// content text, and the readers below search for these two tag names.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "resources");
			
			serializer.startTag("", "maxAge");
			serializer.text(String.valueOf(maxAge));
			serializer.endTag("", "maxAge");
			
			serializer.startTag("", "content");
			serializer.text(content);
			serializer.endTag("", "content");
			
			serializer.endTag("", "resources");
			serializer.endDocument();
			writer.flush();
			writer.close();
		} catch (Exception e) {
			// Any failure, I/O or serializer, is wrapped in CaldanexException; finally closes the
			// stream even when the writer was never closed.
			throw new CaldanexException("Create Cache Xml File failed!", e);
		} finally {
			if(fos != null) try { fos.close(); } catch (IOException ignored) {}
		}
	}
	
	private String getCacheContent() throws CaldanexException {
		String content = "";
		XmlPullParser parser = Xml.newPullParser();
		File cacheFile = new File(mCacheDir.getAbsolutePath(), mCacheFile);
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			parser.setInput(fis, "UTF-8");
		
			int eventType = parser.getEventType();
			parse:
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equalsIgnoreCase("content")) {
						content = parser.nextText();
						break parse;
					}
					break;
				}
				eventType = parser.next();
			}
			fis.close();
			return content;
		} catch (Exception e) {
			throw new CaldanexException("Get cache content failed!", e);
		}
	}
	
	private long getCacheMaxAge() throws CaldanexException {
		String max_age = "";
		XmlPullParser parser = Xml.newPullParser();
		File cacheFile = new File(mCacheDir.getAbsolutePath(), mCacheFile);
		try {
			FileInputStream fis = new FileInputStream(cacheFile);
			parser.setInput(fis, "UTF-8");
		
			int eventType = parser.getEventType();
			parse:
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equalsIgnoreCase("maxAge")) {
						max_age = parser.nextText();
						break parse;
					}
					break;
				}
				eventType = parser.next();
			}
			fis.close();
		} catch (Exception e) {
			throw new CaldanexException("Get cache max-age failed!", e);
		}
		// Parsed after the stream is closed; with no maxAge element max_age stays empty and
		// Long.parseLong throws NumberFormatException, which is outside the try and so is not
		// wrapped.
		return Long.parseLong(max_age);
	}
}
