/*
 * Reads a meb e-book file: the constructor opens it, and two kinds of AsyncTask then load the
 * chapter list or a chapter's page text in the background. Results reach the ChapterListener from
 * onPostExecute. A chapter load finds each page's entry through the section table, reads its bytes
 * from currentFile, decrypts them with a key fetched from AuthState, and decompresses them. The
 * status field carries an open failure into every later chapter load. loadTasks tracks running
 * tasks so that close can cancel them before closing the files.
 */
package com.obletec.sdk.chapter;

import android.os.AsyncTask;

import com.obletec.sdk.chapter.listener.ChapterListener;
import com.obletec.sdk.chapter.listener.ErrorCallback;
import com.obletec.sdk.task.model.BlockInfo;
import com.obletec.sdk.task.model.MebPage;
import com.obletec.sdk.core.AuthState;
import com.obletec.sdk.core.CryptoUtil;
import com.obletec.sdk.core.DownloadManager;
import com.obletec.sdk.core.FileCache;
import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.PageInfo;
import com.obletec.sdk.model.VolumeInfo;
import com.obletec.sdk.util.Logger;
import com.obletec.sdk.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析meb格式电子书.
 */
public class MebParser {
	
	/** 日志打印的标签. */
	public final String tag = "MebParser";
	
	/**
	 * 电子书的加密密钥.
	 */
	private String key;

	/** 父书的地址路径. */
	private String[] filePaths;

	/** 章节读写类MebFile的集合. */
	private List<MebFile> files;
	
	/** 当前处理的电子书章节读写类. */
	private MebFile currentFile;

	/** 依附于父类的处理类. */
	private ChapterListener listener;

	/** 解析状态, 0表示一切良好,其余表示出现错误. */
	private int status;

	/** 章节载入任务的集合. */
	private List<AsyncTask<?, ?, ?>> loadTasks = new ArrayList<AsyncTask<?, ?, ?>>();

	/** 当前任务是否被放弃了, true表示放弃. */
	@SuppressWarnings("unused")
	private boolean cancelled;

	/**
	 * 构造函数<br>.
	 * 
	 * @param filePath
	 *            父书的路径
	 * @param uid
	 *            电子书加密时的用户凭证
	 * @param key
	 *            电子书加密密码
	 * @param listener
	 *            依附于父类的处理类
	 */
	public MebParser(String filePath, String uid, String key,
			ChapterListener listener) {
		super();
		this.listener = listener;
		this.status = 0;
		this.filePaths = new String[] { filePath };
		this.key = key;
		// userId is static on AuthState, so the uid from the most recently constructed parser
		// applies to every later AuthState call in the process.
		AuthState.userId = uid;

		// Opening happens inside the constructor. A failed open reports error 100 to the listener
		// before the constructor returns.
		loadFiles();
	}

	/**
	 * 将首个章节和第二个章节的相邻关系建立起来.
	 */
	private void linkChapters() {
		// Loads chapters of the first file and, when a second file exists, sets the previous and
		// next ids across the boundary so navigation can pass from one file to the next.
		if (files.size() > 0) {
			MebFile file = files.get(0);
			file.loadChapters();

			if (files.size() > 1) {
				MebFile file1 = files.get(1);
				file1.loadChapters();

				if (file1.chapters.size() > 0) {
					ChapterInfo firstChapter = file1.chapters.get(0);

					String firstId = firstChapter.getChapterID();
					String lastId = file.chapters.lastElement()
							.getChapterID();

					firstChapter.setPreviousChapterId(lastId);
					file.chapters.lastElement().setNextChapterId(firstId);
				}
			}

		}
	}

	/**
	 * 加载所有文件，并建立索引.
	 */
	private void loadFiles() {
		files = new ArrayList<MebFile>();
		for (int i = 0; i < filePaths.length; i++) {
			if (StringUtils2.isEmpty(filePaths[i])) {
				continue;
			}

			MebFile mebFile = new MebFile();
			// open returning -1 stops the loop and sets status to 100. Files opened before the
			// failure stay in files.
			if (mebFile.open(filePaths[i]) == -1) {
				status = 100;
				if (listener != null) {
					listener.handleError(status, 0, null);
				}
				return;
			}

			files.add(mebFile);
			// The first file opened successfully becomes the one every later read uses.
			if (currentFile == null) {
				currentFile = mebFile;
			}

			mebFile.tempData = null;
		}
	}

	/**
	 * 读取节表(Book).
	 * 
	 * @return 页编号段信息列表
	 */
	private BlockInfo[] readSectionTable() {
		// The header at section.location holds a 2-byte block count and a 2-byte table size, and
		// the table starts 4 bytes later. Each entry is 10 bytes: a 2-byte start index, a 4-byte
		// end index and a 4-byte total count. For example, a count of 3 needs 30 bytes of table.
		byte[] countNchunkSize = new byte[4]; // 分别读出段的数量(2byte)和一个段(chunk)的大小(2byte)
		// 模拟文件指针
		readFromCurrentFile(countNchunkSize, currentFile.section.location);
		int startIndex = 0;
		int count = readBigEndian(countNchunkSize, startIndex, 2);
		startIndex += 2;
		int chunkSize = readBigEndian(countNchunkSize, startIndex, 2);

		byte[] indexBuffer = new byte[chunkSize];
		startIndex = 0;
		readFromCurrentFile(indexBuffer, currentFile.section.location + 4);

		BlockInfo[] blockList = new BlockInfo[count];
		for (int i = 0; i < count; i++) {
			BlockInfo block = new BlockInfo();
			block.startIndex = readBigEndian(indexBuffer, startIndex, 2);
			startIndex += 2;
			block.endIndex = readBigEndian(indexBuffer, startIndex, 4);
			startIndex += 4;
			block.totalCount = readBigEndian(indexBuffer, startIndex, 4);
			startIndex += 4;

			blockList[i] = block;
		}

		return blockList;
	}

	/**
	 * 清空现有的电子书信息, 并放弃仍在运行的载入任务.
	 */
	public void close() {
		this.cancelled = true;
		// Each tracked task is cancelled with interruption before the files are closed.
		for (AsyncTask<?, ?, ?> task : loadTasks) {
			task.cancel(true);
		}
		loadTasks.clear();
		for (MebFile one : files) {
			one.close();
		}
		files.clear();
		currentFile = null;
		DownloadManager.clear();
	}

	/**
	 * 加载整个meb文件章节列表.
	 * 
	 * @param byVolume
	 *            是否按卷分组
	 */
	public void loadChapterList(boolean byVolume) {
		ChapterListLoader task = new ChapterListLoader(byVolume);
		loadTasks.add(task);
		task.execute();
	}

	/**
	 * 加载章节内容, 章节为空时加载第一个章节.
	 * 
	 * @param chapter
	 *            the chapter
	 */
	public void loadChapter(ChapterInfo chapter) {
		// A null chapter means "open the book": chapters are loaded first, and then the first
		// chapter of the first file is used.
		if (chapter == null) {
			linkChapters();
			if (files.isEmpty()) {
				if (listener != null) {
					// If the open failed, status (100) is reported. If no path was given, files is
					// empty with status 0, and 102 is reported.
					listener.handleError(status != 0 ? status : 102, 0, null);
				}
				return;
			}
			currentFile = files.get(0);
			chapter = currentFile.chapters.get(0);
			
		}

		ChapterLoader loader = new ChapterLoader();
		loadTasks.add(loader);

		loader.execute(chapter);

	}

	/**
	 * 异步加载任务,读取章节列表.
	 * 
	 */
	public class ChapterListLoader extends AsyncTask<Void, Void, Long> {

		/** 是否按卷分组. */
		public boolean byVolume;

		/** 章节的集合. */
		public ArrayList<ChapterInfo> chapters;

		/**
		 * 构造函数<br>.
		 * 
		 * @param byVolume
		 *            是否按卷分组
		 */
		public ChapterListLoader(boolean byVolume) {
			this.byVolume = byVolume;
		}

		/**
		 * 纯粹获取章节列表.
		 * 
		 * @param params
		 *            the params
		 * @return the long
		 */
		public Long load(Void... params) {
			collectChapters();
			return 0L;
		}

		/**
		 * Load finish.
		 * 
		 * @param result
		 *            Low返回结果LONG型整数
		 */
		public void onLoadFinished(Long result) {
			super.onPostExecute(result);

			// 返回结果
			if (byVolume) {
				// With byVolume set, the flat list is regrouped into volumes before delivery.
				// Otherwise the flat list goes to the listener as is.
				ArrayList<VolumeInfo> volumeList = groupByVolume(chapters);
				listener.notifyVolumeList(volumeList);
			} else {
				listener.notifyChapterList(chapters);
			}
			// Removing the finished task keeps close from cancelling tasks that are already done.
			loadTasks.remove(this);

		}

		/**
		 * 遍历所有文件的章节信息，并收集到章节集合中.
		 */
		private void collectChapters() {
			// Chapters are gathered file by file in the order of files, so the list keeps the
			// book's reading order.
			chapters = new ArrayList<ChapterInfo>();
			for (MebFile one : files) {
				one.loadChapters();

				for (int i = 0, size = one.chapters.size(); i < size; i++) {
					chapters.add(one.chapters.get(i));
				}
			}
		}

		/**
		 * 将一本书的章节按卷归类,生成卷列表<br>
		 *
		 * @param src
		 *            the src
		 * @return 卷列表 返回值 ArrayList<VolumeInfo>
		 */
		private ArrayList<VolumeInfo> groupByVolume(List<ChapterInfo> src) {
			// 新建列表
			ArrayList<VolumeInfo> result = new ArrayList<VolumeInfo>();
			// Groups runs of consecutive chapters whose volume ids match, ignoring case. Volume
			// ids A, a, B give two volumes, while A, B, A give three, because a volume id that
			// comes back later starts a new group.
			int srcSize = src.size();

			VolumeInfo volume = new VolumeInfo();
			String lastVolumeId = null;
			String lastVolumeName = null;

			for (int i = 0; i < srcSize; i++) {
				ChapterInfo chapter = src.get(i);

				if (lastVolumeId == null) {
					lastVolumeId = chapter.getVolumnID();
					lastVolumeName = chapter.getVolumnName();
				}

				if (!chapter.getVolumnID().equalsIgnoreCase(lastVolumeId)) {
					volume.setVolumeID(lastVolumeId);
					volume.setVolumeName(lastVolumeName);
					result.add(volume);

					volume = new VolumeInfo();
					lastVolumeId = chapter.getVolumnID();
					lastVolumeName = chapter.getVolumnName();
				}

				volume.addChapterInfo(chapter);
			}

			// The last group is added after the loop, named after the final chapter, which belongs
			// to it. An empty src returns an empty list.
			if (srcSize > 0) {
				volume.setVolumeID(src.get(srcSize - 1).getVolumnID());
				volume.setVolumeName(src.get(srcSize - 1).getVolumnName());
				result.add(volume);
			}

			return result;
		}

		@Override
		public Long doInBackground(Void... params) {
			return load(params);
		}

		@Override
		public void onPostExecute(Long result) {
			onLoadFinished(result);
		}
	}

	/**
	 * 异步加载任务,读取章节内容.
	 * 
	 * */
	public class ChapterLoader extends AsyncTask<ChapterInfo, Void, Long> {

		/** 出错码. */
		private int errorCode;

		/** 当前处理章节的章节信息. @see ChapterInfo */
		private ChapterInfo chapter;

		/** 当前处理的电子书的章节索引分类. @see MebFile */
		private MebFile file;
		
		/** 错误时，异步通知父类的回调. @see ErrorCallback */
		private ErrorCallback listener;

		/**
		 * 加载章节内容.
		 * 
		 * @param params
		 *            the params
		 * @return the long
		 */
		public Long load(ChapterInfo... params) {

			chapter = params[0];
			// Wraps the parser's listener so that key-fetch errors raised by AuthState are
			// reported with this chapter's type and id.
			listener = new ErrorCallback() {

				@Override
				public void onError(int state) {
					if (MebParser.this.listener != null) {
						MebParser.this.listener.handleError(state, chapter.getType(),
								chapter.getChapterID());
					}
				}
			};

			if (chapter != null) {
				parseChapter();
			} else {
				errorCode = 102;
			}

			return 0L;
		}

		/**
		 * 加载后继工作.
		 * 
		 * @param result
		 *            Low返回结果LONG型整数
		 */
		public void onLoadFinished(Long result) {
			super.onPostExecute(result);

			// 返回结果
			notifyChapterResult(chapter, errorCode);
			loadTasks.remove(this);
		}

		/** {@inheritDoc} */
		@Override
		public Long doInBackground(ChapterInfo... params) {
			return load(params);
		}

		/** {@inheritDoc} */
		@Override
		public void onPostExecute(Long result) {
			onLoadFinished(result);
		}

		/**
		 * 开始对章节进行解析.
		 */
		private void parseChapter() {
			Logger.e(tag, "getInfo begin: status = " + status + ", chapter=="
					+ "null? " + (chapter == null));

			// A failed open recorded in status becomes this chapter's error code without reading
			// anything.
			if (status != 0) {
				errorCode = status;
				return;
			}

			if (chapter == null) {
				errorCode = 9;
				return;
			}
			Logger.e(tag, "MEB_PARSER:" + "begin");
			String tmpPubKey = null;

			Logger.e(tag, "MEB_PARSER: before search, mFile = " + file);
			// Finds the file that holds a chapter with the same id. If no file holds it, file
			// stays null, findPageEntry then throws, and the catch below turns that into 102.
			for (MebFile one : files) {
				one.loadChapters();
				for (ChapterInfo tmpChapter : one.chapters) {
					if (tmpChapter.getChapterID().equals(chapter.getChapterID())) {
						file = one;
						break;
					}
				}

				// The inner break only leaves the chapter loop, so this second check is needed to
				// stop scanning files.
				if (file != null) {
					break;
				}
			}
			Logger.e(tag, "MEB_PARSER: after search, mFile = " + file);
			Logger.e(tag, "MEB_PARSER: mChapter.pageList.size = "
					+ chapter.getPageList().size());
			for (int i = 0; i < chapter.getPageList().size(); i++) {

				PageInfo page = chapter.getPageList().get(i);

				MebPage dir;
				try {
					dir = findPageEntry(file, page.getSrc());
				} catch (Exception e1) {
					e1.printStackTrace();
					errorCode = 102;
					return;
				}

				if (dir == null || dir.size < 0) {
					errorCode = 102;
					return;
				}

				byte[] pageStream = new byte[dir.size];
				// Page bytes always come from currentFile at the entry's absolute offset.
				readFromCurrentFile(pageStream, dir.offset);

				if (dir.encryptMode == 1) {
					// The key is fetched at most once per chapter and reused for every encrypted
					// page in it. A null key gives error 2.
					if (tmpPubKey == null) {
						tmpPubKey = AuthState.fetch(dir.keyId, listener);
					}
					if (tmpPubKey == null) {
						errorCode = 2;
						return;
					}
					pageStream = decryptPage(pageStream, tmpPubKey);
					// When decryption fails, the cached FileCache entry for this key id is dropped
					// and error 8 is reported.
					if (pageStream == null) {
						errorCode = 8;
						FileCache.getInstance().remove(dir.keyId);
						return;
					}
				}

				// Decompression runs after decryption, so compressed pages are decrypted first.
				if (1 == dir.compressMode) {
					pageStream = CryptoUtil.getInstance().decompress(pageStream);
				}

				// The text is decoded with the platform default charset.
				String content = new String(pageStream);
				page.setPageContent(content);

			}

			errorCode = 0;
			Logger.e(tag, "MEB_PARSER: end");
		}
	}

	/**
	 * 执行并返回结果.
	 * @param chapter
	 *            the chapter
	 * @param errorCode
	 *            the error code
	 */
	private void notifyChapterResult(ChapterInfo chapter, int errorCode) {
		Logger.e(tag, "chapterInfo.pageContent is null? "
				+ (chapter.getPageContent() == null));

		if (chapter.getPageContent() != null) {
			Logger.e(tag, "chapterInfo.pageContent.length = "
					+ chapter.getPageContent().length());
		}

		for (PageInfo pageInfo : chapter.getPageList()) {
			if (pageInfo != null) {
				Logger.e(tag, "page content length = "
						+ (pageInfo.getPageContent() == null ? 0
								: pageInfo.getPageContent().length()));
			}
		}

		// A non-zero code goes to handleError. Only code 0 delivers the chapter with its page
		// contents filled.
		if (errorCode != 0) {
			listener.handleError(errorCode, chapter.getType(),
					chapter.getChapterID());
		} else {
			listener.notifyChapterInfo(chapter);
		}
	}

	/**
	 * 寻找Page节点(包含页码,压缩方式,加密方式,KEY,偏移量,大小信息)
	 *
	 * @param file
	 *            the file
	 * @param pageid
	 *            the pageid
	 * @return Page对象
	 * @throws Exception
	 *             the exception
	 */
	private MebPage findPageEntry(MebFile file, String pageid) throws Exception {
		// A page index of 0 is treated as "page not found" and returns null.
		int pageIndex = file.getPageIndex(pageid);
		MebPage result = null;
		if (pageIndex == 0) {
			return result;
		}

		// 找到此页码在哪一个段落
		BlockInfo[] blocks = readSectionTable();
		int i;
		for (i = 0; i < blocks.length; i++) {
			// The page must match a block's startIndex exactly. If no block matches, the result is
			// null.
			if (blocks[i].startIndex == pageIndex) {
				break;
			}
		}

		if (i < blocks.length) {
			if (blocks[i].items == null) {
				// 读出所在段落包含的所有字页码的信息
				readPageEntries(blocks[i]);
			}

			if (blocks[i].items != null) {
				for (MebPage temp : blocks[i].items) {
					// Within the block, the entry is chosen by its source name, not by its index.
					if (temp.src.equals(pageid)) {
						result = temp;
						break;
					}
				}
			}

		}

		return result;
	}

	/**
	 * 读数据时判断是否越界，若越界，记录超出的位数.
	 *
	 * @param bufferSize
	 *            buffer的最大位数
	 * @param offset
	 *            上次读取元数据的偏移量
	 * @param infoSize
	 *            本次需要读取的元数据的大小
	 * @param limit
	 *            向后移动的偏移量 是否越界
	 * @return 越界的位数，若不越界返回null
	 */
	private Integer getBufferOverflow(int bufferSize, int offset, int infoSize,
			int limit) {
		Integer bufferOverFlow = null;
		// Returns null when the field and the following limit bytes end before the buffer's last
		// index. Otherwise it returns how far the field runs past that index. Example: bufferSize
		// 1024, offset 1020 and infoSize 4 give 1024 > 1023, so the result is 1.
		if (offset + infoSize > (bufferSize - 1)) {
			bufferOverFlow = offset + infoSize - (bufferSize - 1);
		} else if (limit + offset + infoSize > (bufferSize - 1)) {
			bufferOverFlow = offset + infoSize - (bufferSize - 1);
		}
		return bufferOverFlow;
	}

	/**
	 * 读出一个段包含的所有页的信息.
	 *
	 * @param chapter
	 *            the chapter
	 */
	private void readPageEntries(BlockInfo chapter) {
		if (chapter != null) {
			// 翻页的缓冲
			byte[] buffer;
			int temp = chapter.totalCount;
			// The buffer is at most 1024 bytes. Larger blocks are read in windows that are
			// refilled as parsing moves on.
			if (temp < 1024) {
				buffer = new byte[temp];
			} else {
				buffer = new byte[1024];
			}

			readFromCurrentFile(buffer, chapter.endIndex);
			// The entry count sits at bytes 2–3 of the block, and entries start at byte 6. Each
			// entry holds a 2-byte length, a 1-byte compress mode, a 1-byte encrypt mode, a
			// 24-byte key id, a 4-byte offset, a 4-byte size, a 2-byte name length and then the
			// name.
			int size = readBigEndian(buffer, 2, 2);
			chapter.flags = size;

			int startIndex = 6;

			int fileIndex = chapter.endIndex;

			MebPage[] parsedInfo = new MebPage[size];
			for (int i = 0; i < size; i++) {
				try {
					MebPage item = new MebPage();

					// 读pageinfo的长度
					Integer bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 2, 1);
					if (bufferOverFlow == null) {
						startIndex += 2;
					} else {
						// On overflow, the file position moves ahead by the buffer length plus the
						// overflow minus one, the buffer is refilled from there, and parsing
						// resumes at index 0. Example: overflow 1 with a 1024-byte buffer advances
						// by 1024.
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					// 压缩方式
					item.compressMode = readBigEndian(buffer, startIndex, 1);
					bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 1, 1);
					if (bufferOverFlow == null) {
						startIndex++;
					} else {
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					item.encryptMode = readBigEndian(buffer, startIndex, 1);
					bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 1, 24);
					if (bufferOverFlow == null) {
						startIndex++;
					} else {
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					// The key id is a fixed 24-byte UTF-8 field with padding trimmed.
					item.keyId = new String(buffer, startIndex, 24, "utf-8")
							.trim();

					bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 24, 4);
					if (bufferOverFlow == null) {
						startIndex += 24;
					} else {
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					// The stored offset is relative to the block's endIndex, so the block position
					// is added to it to make it absolute.
					item.offset = chapter.endIndex
							+ readBigEndian(buffer, startIndex, 4);

					bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 4, 4);
					if (bufferOverFlow == null) {
						startIndex += 4;
					} else {
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					item.size = readBigEndian(buffer, startIndex, 4);

					bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 4, 2);
					if (bufferOverFlow == null) {
						startIndex += 4;
					} else {
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					item.nameLength = readBigEndian(buffer, startIndex, 2);

					bufferOverFlow = getBufferOverflow(buffer.length,
							startIndex, 2, item.nameLength);
					if (bufferOverFlow == null) {
						startIndex += 2;
					} else {
						fileIndex += buffer.length + bufferOverFlow - 1;
						readFromCurrentFile(buffer, fileIndex);
						startIndex = 0;
					}

					item.src = new String(buffer, startIndex, item.nameLength,
							"utf-8");
					startIndex += item.nameLength;

					parsedInfo[i] = item;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			chapter.items = parsedInfo;
		}
	}

	/**
	 * 按低字节在前的顺序读出整型.
	 *
	 * @param buffer
	 *            IO缓存
	 * @param start
	 *            开始下标
	 * @param size
	 *            the size
	 * @return 读出的整型
	 */
	private int readBigEndian(byte[] buffer, int start, int size) {
		int i = 0;
		int result = 0;

		// An out-of-range request returns 0 instead of throwing.
		if (start < 0 || (start + size) > buffer.length) {
			return result;
		}

		// Bytes are combined from the last one back to the first, so buffer[start] becomes the
		// lowest byte. Example: {0x01, 0x02} gives 0x0201 = 513.
		for (i = 0; i < size; i++) {
			result = result << 8;
			result += (buffer[start + size - i - 1] & 0x000000ff);
		}

		return result;
	}

	/**
	 * 按给定密钥解密页面信息.
	 * 
	 * @param crypt
	 *            需要解密的页面的字节流
	 * @param pubKey
	 *            the pub key
	 * @return 解密后的内容
	 */
	private byte[] decryptPage(byte[] crypt, String pubKey) {
		if (pubKey == null || crypt == null || pubKey.trim().length() == 0) {
			return null;
		}

		// The first 16 bytes are the IV, so anything shorter cannot be decrypted.
		if (crypt.length < 16) {
			return null;
		}

		byte[] _pubKey = CryptoUtil.getInstance().decodeKey(pubKey);
		// 分离出向量and加密内容
		byte[] iv = new byte[16];
		System.arraycopy(crypt, 0, iv, 0, 16);
		byte[] encrypt = new byte[crypt.length - 16];
		System.arraycopy(crypt, 16, encrypt, 0, encrypt.length);
		byte[] bData = null;
		try {
			bData = CryptoUtil.getInstance().decrypt(iv, _pubKey, encrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bData;
	}

	/**
	 * 从当前章节文件中读取数据.
	 * @param buffer
	 *            缓存区
	 * @param location
	 *            the location
	 */
	private synchronized void readFromCurrentFile(byte[] buffer, int location) {
		// Synchronized on the parser, so reads from concurrent tasks do not interleave. After
		// close, currentFile is null and the buffer is left unchanged.
		if (currentFile != null) {
			currentFile.read(buffer, location);
		}
	}

}
