/*
 * Downloads one book from a list of candidate URLs into CloudTools.OPDS_PATH in the background,
 * reporting preparation, percentage progress, completion or failure to the manager's global
 * listener and then to each looped listener. The background step tries each URL in order. It
 * follows one 301/302/303 redirect by hand, streams the body into a ".tmp" file and renames it.
 * When the resolved type is zip or rar, it extracts the largest readable book into OPDS_PATH.
 * Fields shared between the background step and the callbacks carry the state: the output paths,
 * the download state and the failure type. After success, failure or cancel, the task removes
 * itself from the manager and asks it to start the next download.
 */
package com.pelvetor.downloadn.other;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.ArchiveExtractor;
import app.util.FileUtils;
import com.pelvetor.comtools.MM;
import com.pelvetor.comtools.asynctask.DocinAsyncTask;
import com.pelvetor.downloadn.BookDownloadListener;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadFailType;
import com.pelvetor.downloadn.BookDownloadListener.DocinDownloadState;
import com.pelvetor.downloadn.BookDownloadManager.DownloadListenerLooper;
import com.pelvetor.downloadn.BookDownloadTask;
import com.pelvetor.downloadn.BookDownloadUrl;
import com.pelvetor.web.sdcard.DocinFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OtherBookDownloadTask extends BookDownloadTask {

	/**
	 *	输出文件经过tmp 加了.tmp
	 */
	String fileOutPutPath = "";
	/**
	 * Path of the book the listeners receive: equal to fileOutPutPath for a plain download, or the
	 * extracted book's path after a zip or rar download succeeds.
	 */
	String fileFinalOutputPath = "";

	public static final String DLKEY = "OtherBookDownloadTask";

	/**
	 * Extensions treated as readable. canRead searches this text with indexOf, so any substring of
	 * it also matches, including "pub" or an empty extension.
	 */
	static final String canReadStr = "txt,pdf,epub,umd";

	/**
	 * @param mDownloadId 此下载任务的Key
	 * @param urls 此下载任务的下载URL集合
	 * @param mFileName 此下载任务的书名
	 */
	public OtherBookDownloadTask(String mDownloadId, ArrayList<BookDownloadUrl> urls, String mFileName) {
		super(mDownloadId, urls, mFileName);
	}

	@Override
	protected void download() {
		// Starts the one background task held by this object. stopDownload cancels that same
		// instance.
		downloadTask.execute(0);
	}

	/**
	 * Starts as Success and is overwritten by each failed attempt, so after the loop it holds the
	 * outcome of the last URL tried. onPostExecute sends it to listeners only when it is not
	 * Success.
	 */
	private BookDownloadListener.DocinDownloadFailType downloadFailType = DocinDownloadFailType.Success;
	/**
	 * 下载Task
	 */
	DocinAsyncTask<Object, Integer, Boolean> downloadTask = new DocinAsyncTask<Object, Integer, Boolean>() {
		@Override
		protected void onCancelled() {
			super.onCancelled();

			// The task first leaves the manager's list and then the manager is asked to start the
			// next queued download. onPostExecute does the same on a normal finish.
			mDownloadManager.removeDownloadTask(OtherBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
			mDownloadState = DocinDownloadState.NotDownload;
			downloadFailType = DocinDownloadFailType.UserCancel;
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			if(!isCancelled()) {
				mDownloadState = DocinDownloadState.Prepare;

				boolean dlFinish = false;

				File dlPath = new File(CloudTools.OPDS_PATH);
				if (!dlPath.exists()) {
					dlPath.mkdirs();
				}

				// Label used by the extraction-failure branch to skip straight to the next
				// candidate URL.
				outerFor:
				for (BookDownloadUrl bookDownloadUrl : urls) {

					String dlUrl = bookDownloadUrl.getDownloadLink();
					// The declared file type is the default extension. A URL ending in zip or rar
					// overrides it, because such links may declare the type of the book inside
					// rather than of the archive. This first check is case-sensitive, while the
					// later checks ignore case.
					String dlExp = bookDownloadUrl.getFileType();

					String urlExp = getExp(dlUrl);
					if (urlExp.equals("zip") || urlExp.equals("rar")) {// 暂时解决zip无法获得url中类型
						dlExp = urlExp;
					}

					MM.sysout("dlUrl : " + dlUrl);

					try {

						int readlen;

						HttpURLConnection conn = (HttpURLConnection) new URL(dlUrl).openConnection();
						conn.setRequestProperty("User-agent", "android app openreader 1.0");

						boolean redirect = false;
						// 获得服务器相应状态码
						int status = conn.getResponseCode();

						MM.sysout("status : " + status);

						if (status != HttpURLConnection.HTTP_OK) {
							// Only these three redirect codes are followed, and only once. Any
							// other non-200 status goes on unchanged to the read below.
							if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_SEE_OTHER) {
								redirect = true;
							}
						}
						if (redirect) {
							String newUrl = conn.getHeaderField("Location");
							urlExp = getExp(newUrl);
							if (urlExp.equalsIgnoreCase("zip") || urlExp.equalsIgnoreCase("rar")) {
								dlExp = urlExp; // 暂时解决zip无法获得url中类型
							}
							// The cookie set by the redirecting response is passed to the new URL,
							// which may need it to serve the file.
							String cookies = conn.getHeaderField("Set-Cookie");
							conn.disconnect();
							conn = (HttpURLConnection) new URL(newUrl).openConnection();
							conn.setRequestProperty("Cookie", cookies);
							dlUrl = newUrl;
							
							status = conn.getResponseCode();
						}

						MM.sysout("statusCode : " + status);

						// The connection's own URL differs from dlUrl when HttpURLConnection
						// followed further redirects by itself. In that case the final URL's
						// extension gets one more chance to mark the file as zip or rar.
						String redUrl = conn.getURL().toString();

						MM.sysout("conn : " + redUrl);
						MM.sysout("conn : " + dlUrl);

						if (!StringUtils.isEmpty(redUrl) && !StringUtils.equals(redUrl, dlUrl)) {
							urlExp = getExp(redUrl);
							MM.sysout("urlExp : " + urlExp);
							if (urlExp.equalsIgnoreCase("zip") || urlExp.equalsIgnoreCase("rar")) {
								dlExp = urlExp; // 暂时解决zip无法获得url中类型
							}
						}

						MM.sysout("dlExp : " + dlExp);

						mDownloadState = DocinDownloadState.Downloading;

						int nameIndex = 0;
						// Picks a free name in OPDS_PATH: "book.epub", then "book(1).epub",
						// "book(2).epub", and so on. The check uses the final name, not the ".tmp"
						// one.
						File f = new File(CloudTools.OPDS_PATH + File.separator + mFileName + "." + dlExp);
						while (f.exists()) {
							f = new File(CloudTools.OPDS_PATH + File.separator + mFileName + "(" + ++nameIndex + ")" + "." + dlExp);
						}
						// A book name containing path parts such as "../" could resolve outside
						// OPDS_PATH. Throwing IOException makes this attempt count as a
						// ConnectError, and the next URL is tried.
						if (!isInsideFolder(CloudTools.OPDS_PATH, f)) {
							throw new IOException("Invalid file name: " + f.getPath());
						}

						fileOutPutPath = f.getAbsolutePath();
						fileFinalOutputPath = fileOutPutPath;

						// Unlike the other notifications, this one is sent from doInBackground
						// rather than from the progress or post-execute callbacks.
						mDownloadManager.getGobalDownloadListener().onPrepareToDownload(mDownloadId);
						mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
							@Override
							public void onLoop(BookDownloadListener docinDownloadListener) {
								docinDownloadListener.onPrepareToDownload(mDownloadId);
							}
						});

						InputStream is = conn.getInputStream();

						// The content length is -1 when the server does not send it. The progress
						// then comes out negative and is clamped to 0 in onProgressUpdate.
						int fileLength = conn.getContentLength();

						int currentDownload = 0;

						// The buffer is a tenth of the file, kept between 64 and 640 bytes. For
						// example, 2000 bytes gives 200, 100000 gives 640, and an unknown length
						// of -1 gives 0, which is raised to 64.
						int oneTimeRead = Math.min(640, Math.max(64, fileLength / 10));
						byte[] read = new byte[oneTimeRead];

						File outputFile = new File(getFileOutputPath() + ".tmp");
						FileOutputStream fo = new FileOutputStream(outputFile);

						int lastTimeProgress = 0;

						try {
							while ((readlen = is.read(read)) > 0) {
								currentDownload += readlen;
								fo.write(read, 0, readlen);

								// 下载度改变时，抛出进度信息
								int fcurrentDownload = (int) (((float) currentDownload / (float) fileLength) * 100);
								if (lastTimeProgress != fcurrentDownload) {
									publishProgress(fcurrentDownload);
								}
								lastTimeProgress = fcurrentDownload;

								// Cancellation is checked after each chunk. The partial ".tmp"
								// file is removed and false is returned without touching
								// downloadFailType.
								if (isCancelled()) {
									// 取消下载
									outputFile.delete();
									fo.close();
									is.close();
									return false;
								}

							}
						} finally {
							fo.close();
							is.close();
						}

						File realoutputFile = new File(getFileOutputPath());
						// The body is written under the ".tmp" name and moved to the final name
						// only after both streams are closed, so the final name stands for a
						// finished body.
						outputFile.renameTo(realoutputFile);

						MM.sysout("加压文档!" + dlExp + dlFinish);
						if (dlExp.equalsIgnoreCase("zip") || dlExp.equalsIgnoreCase("rar")) {

							// Cancellation is checked again before the archive is extracted.
							if (isCancelled()) {
								// 取消下载
								return false;
							}

							// 加压文档
							try {
								if (dlExp.equalsIgnoreCase("zip")) {
									// The extracted book takes the declared file type as its
									// extension, not the archive's. For example, "book.zip"
									// declared as epub yields "book.epub". The archive stays in
									// OPDS_PATH.
									fileFinalOutputPath = unzip(getFileOutputPath(), getFileUnzipOutputPath(bookDownloadUrl.getFileType()), mFileName);
								} else if (dlExp.equalsIgnoreCase("rar")) {
									fileFinalOutputPath = unrar(getFileOutputPath(), getFileUnzipOutputPath(bookDownloadUrl.getFileType()), mFileName);
								}
							} catch (UnzipFileNotFoundExpection e) {
								downloadFailType = DocinDownloadFailType.UnzipError;
								MM.sysout("rar error");
								conn.disconnect();
								// An archive with no usable book counts as a failed attempt. The
								// next URL is tried, and UnzipError stays as the reported type if
								// no later attempt changes it.
								continue outerFor;
							}
						}

						// 获得服务器相应状态码
						status = conn.getResponseCode();

						MM.sysout("finish status Code : " + status);

						// The status is read again from the same connection. A non-200 value still
						// leads to the unconditional break below, so it ends the loop with
						// ConnectError instead of trying another URL.
						if(status == HttpURLConnection.HTTP_OK) {
							dlFinish = true;
							downloadFailType = DocinDownloadFailType.Success;
						} else {
							downloadFailType = DocinDownloadFailType.ConnectError;
						}

						conn.disconnect();

						break;

					} catch (IOException e) {
						e.printStackTrace();
						// Only network or file exceptions and extraction failures move on to the
						// next URL. If the list runs out, false is returned with the last recorded
						// failure type.
						downloadFailType = DocinDownloadFailType.ConnectError;
					}
				}

				// 检查下载结果
				if (!dlFinish) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(final Integer... values) {

			// Negative values, which come from an unknown content length, are shown as 0. The
			// value is stored in the shared progress field before the listeners are told.
			progress = Math.max(values[0], 0);
			// 通知下载状态改变
			mDownloadManager.getGobalDownloadListener().onDownload(mDownloadId, progress);
			mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
				@Override
				public void onLoop(BookDownloadListener docinDownloadListener) {
					docinDownloadListener.onDownload(mDownloadId, progress);
				}
			});

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A result is treated as a failure if the task was cancelled after doInBackground
			// returned true.
			if(result && !isCancelled()) {
				mDownloadState = DocinDownloadState.Finish;
				mDownloadManager.getGobalDownloadListener().onDownloadFinish(mDownloadId, getFileFinalOutputPath());
				mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
					@Override
					public void onLoop(BookDownloadListener docinDownloadListener) {
						docinDownloadListener.onDownloadFinish(mDownloadId, getFileFinalOutputPath());
					}
				});

			} else {
				mDownloadState = DocinDownloadState.NotDownload;
				// The failure type can still be Success, for example with an empty URL list or
				// when a cancel comes during the first URL's read. In that case the state is reset
				// but no failure callback is sent.
				if(downloadFailType != DocinDownloadFailType.Success) {
					mDownloadManager.getGobalDownloadListener().onDownloadFail(mDownloadId, downloadFailType);
					mDownloadManager.loopDownloadListener(new DownloadListenerLooper() {
						@Override
						public void onLoop(BookDownloadListener docinDownloadListener) {
							docinDownloadListener.onDownloadFail(mDownloadId, downloadFailType);
						}
					});
				}
			}

			mDownloadManager.removeDownloadTask(OtherBookDownloadTask.this);
			mDownloadManager.checkNextAndDownload();
		}
	};

	@Override
	public void stopDownload() {
		// The background step notices the cancel through isCancelled after each chunk and before
		// extraction. onCancelled then resets the state and frees the manager's queue.
		downloadTask.cancel(true);
	}

	/**
	 * 获得文件拓展名
	 * 
	 * @param url
	 * @return
	 */
	static String getExp(String url) {
		if (!StringUtils.isEmpty(url)) {
			int index = url.lastIndexOf('.');
			if (index != -1) {
				return url.substring(index + 1);
			}
		}
		return "";
	}

	@Override
	public String getFileOutputPath() {
		return fileOutPutPath;
	}

	/**
	 * Meaningful only after doInBackground has set the paths. Before that, it returns "".
	 */
	public String getFileFinalOutputPath() {
		return fileFinalOutputPath;
	}

	/**
	 * Needs fileOutPutPath to be set and at least four characters long. With the initial "",
	 * substring would throw StringIndexOutOfBoundsException.
	 */
	public String getFileUnzipOutputPath(String exp) {
		// Drops the last three characters of the download path and appends exp, e.g.
		// "/opds/book.zip" with "epub" gives "/opds/book.epub". This assumes a three-letter
		// archive extension such as zip or rar. An existing file gives a numbered name, e.g.
		// "/opds/book(1).epub".
		String base = fileOutPutPath.substring(0, fileOutPutPath.length() - 4);
		File f = new File(base + "." + exp);
		int nameIndex = 0;
		while (f.exists()) {
			f = new File(base + "(" + ++nameIndex + ")" + "." + exp);
		}
		return f.getPath();
	}

	/**
	 * 解压.rar压缩文件，并读取其中的一个电子书文件转存为filePath，其他文件删除
	 * 
	 * @param zipPath
	 *            压缩文件的正确路径【需要先有，这里不做检查】
	 * @param filePath
	 *            电子书正确路径
	 * @param fileName
	 *            电子书名称
	 * @throws UnzipFileNotFoundExpection
	 */
	private String unrar(String zipPath, String filePath, String fileName) throws UnzipFileNotFoundExpection {
		// 检查存放解压后文件目录
		File cache = new File(CloudTools.CACHE_PATH);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		// Both the cache folder named after the book and the target path must resolve inside their
		// base folders, or extraction is refused before any file is written.
		if (!isInsideFolder(CloudTools.CACHE_PATH, new File(CloudTools.CACHE_PATH + "/" + fileName))
				|| !isInsideFolder(CloudTools.OPDS_PATH, new File(filePath))) {
			throw new UnzipFileNotFoundExpection();
		}
		// 解压文件
		try {
			ArchiveExtractor.unrar(zipPath, CloudTools.CACHE_PATH + "/" + fileName + "/");
		} catch (Exception e) {
			// Extraction errors are only printed. Failure is detected afterwards by listing the
			// cache folder.
			e.printStackTrace();
		}

		// 查找解压后的文件
		File cacheFile = new File(CloudTools.CACHE_PATH + "/" + fileName + "");
		File maxFile = null;
		File[] cacheFileList = cacheFile.listFiles(DocinFileFilter.Instance());
		// 解压失败时目录不存在
		if (cacheFileList == null) {
			throw new UnzipFileNotFoundExpection();
		}
		List<String> fileList = new ArrayList<String>();
		// Collects files at the top level and one folder below it. Anything nested deeper is not
		// considered.
		for (File file : cacheFileList) {
			if (file.isDirectory()) {
				File[] cacheFileList2 = file.listFiles(DocinFileFilter.Instance());
				for (File file2 : cacheFileList2) {
					if (file2.isFile()) {
						fileList.add(file2.getAbsolutePath());
					}
				}
			} else if (file.isFile()) {
				fileList.add(file.getAbsolutePath());
			}
		}
		// 遍历以查找大小最大的作为主文档
		for (int j = 0; j < fileList.size(); j++) {
			String fileExp = getExp(fileList.get(j));
			if (canRead(fileExp)) {
				if (maxFile == null) {
					maxFile = new File(fileList.get(j));
				} else {
					if (new File(fileList.get(j)).length() > maxFile.length()) {
						maxFile = new File(fileList.get(j));
					}
				}
			}
		}
		if (maxFile == null) {
			throw new UnzipFileNotFoundExpection();
		}
		// 修改主文档路径并删除其他文件
		String finalPath = filePath;
		File finalFile = new File(finalPath);
		boolean moved = maxFile.renameTo(finalFile);

		// The cache folder is removed whether or not the move succeeded, so a failed move leaves
		// no extracted files behind before the exception is thrown.
		FileUtils.deleteFolder(cacheFile.getAbsolutePath());
		if (!moved) {
			throw new UnzipFileNotFoundExpection();
		}
		return finalPath;
	}

	/**
	 * 解压.zip压缩文件，并读取其中的一个电子书文件转存为filePath，其他文件删除
	 * 
	 * @param zipPath
	 *            压缩文件的正确路径【需要先有，这里不做检查】
	 * @param filePath
	 *            电子书正确路径
	 * @param fileName
	 *            电子书名称
	 * @throws UnzipFileNotFoundExpection
	 */
	private String unzip(String zipPath, String filePath, String fileName) throws UnzipFileNotFoundExpection {
		// 检查存放解压后文件目录
		File cache = new File(CloudTools.CACHE_PATH);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		// Same containment checks as in unrar: both the cache folder and the target must stay
		// inside their base folders.
		if (!isInsideFolder(CloudTools.CACHE_PATH, new File(CloudTools.CACHE_PATH + "/" + fileName))
				|| !isInsideFolder(CloudTools.OPDS_PATH, new File(filePath))) {
			throw new UnzipFileNotFoundExpection();
		}
		// 解压文件
		ArchiveExtractor decompression = new ArchiveExtractor();
		try {
			// As in unrar, exceptions are only printed, and a missing cache folder is caught by
			// the null listing check below.
			decompression.unzip(zipPath, CloudTools.CACHE_PATH + "/" + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 查找解压后的文件
		File cacheFile = new File(CloudTools.CACHE_PATH + "/" + fileName + "/");
		File maxFile = null;
		File[] cacheFileList = cacheFile.listFiles(DocinFileFilter.Instance());
		// 解压失败时目录不存在
		if (cacheFileList == null) {
			throw new UnzipFileNotFoundExpection();
		}
		List<String> fileList = new ArrayList<String>();
		// Same one-level scan and largest-readable-file choice as unrar.
		for (File file : cacheFileList) {
			if (file.isDirectory()) {
				File[] cacheFileList2 = file.listFiles(DocinFileFilter.Instance());
				for (File file2 : cacheFileList2) {
					if (file2.isFile()) {
						fileList.add(file2.getAbsolutePath());
					}
				}
			} else if (file.isFile()) {
				fileList.add(file.getAbsolutePath());
			}
		}
		// 遍历以查找大小最大的作为主文档
		for (int j = 0; j < fileList.size(); j++) {
			String fileExp = getExp(fileList.get(j));
			if (canRead(fileExp)) {
				if (maxFile == null) {
					maxFile = new File(fileList.get(j));
				} else {
					if (new File(fileList.get(j)).length() > maxFile.length()) {
						maxFile = new File(fileList.get(j));
					}
				}
			}
		}
		if (maxFile == null) {
			throw new UnzipFileNotFoundExpection();
		}
		// 修改主文档路径并删除其他文件
		String finalPath = filePath;
		File finalFile = new File(finalPath);
		boolean moved = maxFile.renameTo(finalFile);

		// The cache is removed before checking whether the move succeeded, matching unrar.
		FileUtils.deleteFolder(cacheFile.getAbsolutePath());
		if (!moved) {
			throw new UnzipFileNotFoundExpection();
		}
		return finalPath;
	}

	/**
	 * 是否可以阅读
	 * 
	 * @param exp
	 * @return
	 */
	private static boolean canRead(String exp) {
		// Works by substring search. For example, "epub" and "pdf" pass and "zip" fails, while ""
		// passes because indexOf of an empty string is 0.
		return canReadStr.indexOf(exp) != -1;
	}

	private static boolean isInsideFolder(String base, File f) {
		try {
			// Both paths are made canonical so that ".." parts and symbolic links are resolved
			// before comparing. The trailing separator stops "/opds2/x" from counting as inside
			// "/opds". If canonicalization fails, the path is treated as outside.
			String basePath = new File(base).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Thrown by unzip and unrar whenever no book could be placed at the target path. The download
	 * loop turns it into UnzipError and moves on to the next URL.
	 */
	static class UnzipFileNotFoundExpection extends Exception {
		private static final long serialVersionUID = 3632165693219351639L;
	}
}
