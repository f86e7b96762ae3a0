/*
 * Extracts a zip archive into a folder named after the archive's path without its extension. unzip
 * creates that folder and walks the entries in order, and decompression writes each file or
 * creates each directory. Entries whose canonical path falls outside the folder are skipped, and
 * the archive stream is closed in a finally block.
 */
package com.zenvivel.bookreader.bean.epub;

import com.pelvetor.comtools.MM;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Gunzip {
	/**
	 * A one-megabyte copy buffer, allocated again for each file entry.
	 */
	private static final Integer BUFFER = 1024 * 1024;

	/**
	 * Unzip operation
	 * 
	 * @param file
	 *            zip file
	 * @throws Exception
	 */
	public static void unzip(File file) throws Exception {
		// The folder is the path up to the last dot, so /sdcard/book.epub extracts into
		// /sdcard/book; a path with no dot makes substring throw.
		String rootPath = file.getAbsolutePath().substring(0,
				file.getAbsolutePath().lastIndexOf("."));
		File rootFile = new File(rootPath);
		rootFile.mkdirs();

		ZipInputStream in = new ZipInputStream(new BufferedInputStream(
				new FileInputStream(file)));

		try {
		// Runs until getNextEntry returns null after the last entry.
		for (int number = 1;; number++) {
			ZipEntry entry = in.getNextEntry();
			if (entry == null) {
				break;
			} else {
				MM.sysout("die");
				decompression(entry, number, rootPath, in);
			}
		}
		} finally {
			in.close();
		}
	}

	private static void decompression(ZipEntry entry, int number,
			String rootPath, ZipInputStream in) throws Exception {
		if (!entry.isDirectory()) {
			String path = rootPath + File.separator + entry.getName();
			// skip entries that would be written outside the root folder
			if (!isInsideRoot(rootPath, path)) {
				return;
			}
			// Parent folders are created first because entries may arrive before their directory
			// entries, or without them.
			File files = new File(path.substring(0,
					path.lastIndexOf(File.separator)));
			if (!files.exists()) {
				files.mkdirs();
			}
			File file = new File(rootPath + File.separator + entry.getName());
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			try {
			int readLen;
			// create buffer for reading
			byte[] bts = new byte[BUFFER];
			// read returns -1 at the end of the current entry, not of the whole archive.
			while ((readLen = in.read(bts)) != -1) {
				bos.write(bts, 0, readLen);
			}
			} finally {
				bos.close();
			}
		} else {
			// Directory entry names end with a separator, which is cut off before the folder is
			// created.
			File file = new File(rootPath + File.separator + entry.getName().substring(0, entry.getName().length() - 1));
			if (!isInsideRoot(rootPath, file.getPath())) {
				return;
			}
			file.mkdirs();
		}
	}

	private static boolean isInsideRoot(String rootPath, String path) throws IOException {
		// The trailing separator keeps a sibling such as /sdcard/book2 from passing as inside
		// /sdcard/book.
		String root = new File(rootPath).getCanonicalPath() + File.separator;
		return new File(path).getCanonicalPath().startsWith(root);
	}
}
