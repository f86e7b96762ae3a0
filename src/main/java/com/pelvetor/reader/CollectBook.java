package com.pelvetor.reader;

import android.content.Context;
import android.database.Cursor;

import com.pelvetor.util.MM;
import com.pelvetor.reader.shelves.ShelvesFileInfoList;

import java.io.File;

/**
 * Brings the shelf database up to date with the book folder (SplashActivity.booksCachePath): each
 * book file there that has no row yet is registered under its folder, on a background thread.
 * getFinishFlag() reports when the last run has finished.
 */
public class CollectBook {

	private static volatile boolean finished = true;

	private static final Object SCAN_LOCK = new Object();

	private static int pending = 0;

	public static synchronized void collectBooks() {
		final Context context = SplashActivity.mContext;
		if (context == null) {
			return;
		}
		pending++;
		finished = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (SCAN_LOCK) {
				try {
					File[] files = new File(SplashActivity.booksCachePath).listFiles();
					if (files == null) {
						return;
					}
					BooksSqlite sqlite = new BooksSqlite(context);
					try {
						for (File file : files) {
							if (!file.isFile()) {
								continue;
							}
							String name = MM.shiftStringToLowerCase(file.getName());
							Cursor cursor = sqlite.select_file_idFromFiles(name);
							boolean known = cursor != null && cursor.getCount() > 0;
							if (cursor != null) {
								cursor.close();
							}
							if (!known) {
								ShelvesFileInfoList.moveToShelf(file.getParent(), (int) file.length(), file.getName(), context);
							}
						}
					} finally {
						sqlite.closeDataBase();
					}
				} finally {
					synchronized (CollectBook.class) {
						if (--pending == 0) {
							finished = true;
						}
					}
				}
				}
			}
		}).start();
	}

	public static boolean getFinishFlag() {
		return finished;
	}
}
