package com.pelvetor.util;

import com.pelvetor.reader.shelves.DocinShelvesActivity.ZipRarFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util.ArchiveExtractor;

/**
 * Extracts a zip or rar archive into a folder and lists the files it took out.
 */
public class UnZip {

	/** Unpacks a rar archive (through ArchiveExtractor) and lists the files now in the folder. */
	public static ArrayList<ZipRarFile> decompressionRarFiles(String rarFile, String destDir) throws Exception {
		final String target = destDir.endsWith(File.separator) ? destDir : destDir + File.separator;
		ArchiveExtractor.extractRar(rarFile, target);
		final ArrayList<ZipRarFile> files = new ArrayList<ZipRarFile>();
		listFiles(new File(target), files);
		return files;
	}

	/** Unpacks a zip archive whose entry names are in the given encoding. */
	public static ArrayList<ZipRarFile> unZipByRewriteJDK(String zipFile, String destDir, String encoding) throws Exception {
		final ArrayList<ZipRarFile> files = new ArrayList<ZipRarFile>();
		final File base = new File(destDir);
		final String basePath = base.getCanonicalPath() + File.separator;
		final ZipFile zip = new ZipFile(new File(zipFile), ZipFile.OPEN_READ, Charset.forName(encoding));
		try {
			final Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				final File out = new File(base, entry.getName());
				if (!out.getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				final InputStream in = zip.getInputStream(entry);
				final OutputStream os = new FileOutputStream(out);
				try {
					final byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
					in.close();
				}
				files.add(zipRarFile(out));
			}
		} finally {
			zip.close();
		}
		return files;
	}

	private static void listFiles(File dir, ArrayList<ZipRarFile> files) {
		final File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				listFiles(child, files);
			} else {
				files.add(zipRarFile(child));
			}
		}
	}

	private static ZipRarFile zipRarFile(File file) {
		final ZipRarFile zipRarFile = new ZipRarFile();
		zipRarFile.setName(file.getName());
		zipRarFile.setFilePath(file.getPath());
		return zipRarFile;
	}
}
