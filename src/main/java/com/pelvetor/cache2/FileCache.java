package com.pelvetor.cache2;

import com.pelvetor.cache2.CacheContract.CacheEntry;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps server replies as files in the app's cache folder, one file per entry key. */
public class FileCache {

	private final File dir;

	public FileCache() {
		this(new File(DocinApplication.getInstance().getCacheDir(), "netcache"));
	}

	public FileCache(File dir) {
		this.dir = dir;
	}

	/** The stored content for the entry's key, or null when none is stored. */
	public String load(CacheEntry entry) {
		File file = new File(dir, entry.fileName());
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public void save(CacheEntry entry) {
		if (entry.content == null) {
			return;
		}
		dir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, entry.fileName()));
			out.write(entry.content.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
