/*
 * Opens an EPUB archive as a book: it lists the zip entries, finds the OPF package file through
 * container.xml or by file suffix, reads the title and the table-of-contents href from it, and
 * builds mContentList, the ordered chapter names and entry paths. The chapter list comes from
 * CatalogDecoder first, then ZqNCXDecoder on the same NCX entry, then ZqOPFDecoder's spine order,
 * stopping at the first that yields any entry. Part counts, navigation, the TOC, names and search
 * then read mContentList and the EpubBookStruct held by the base class, and only getContentPath
 * fills mContentList.
 */
package com.zenvivel.bookreader.bean.epub;

import android.graphics.Bitmap;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.DocinSearchListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.entity.TOCEntity;
import com.zenvivel.bookreader.bean.BookDrawType;
import com.zenvivel.bookreader.bean.BookSearchResult;
import com.zenvivel.bookreader.bean.MMBook;
import com.zenvivel.bookreader.bean.PageClickObject;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;
import com.zenvivel.bookreader.bean.epub.CatalogDecoder.ContentInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.commons.lang3.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class MMEpubBook extends MMBook {

	/** 书名 */
	private String bookName = "";

	/**
	 * Chapter list in reading order, where index i is both part i and TOC chapter i; it stays null
	 * until getContentPath fills it, and getPartCount reports 1 while it is null.
	 */
	public ArrayList<ContentInfo> mContentList;

	public MMEpubBook(File bookFile) {
		super(bookFile);
	}

	/**
	 * Resolves a tap at (x, y) in this order: a stored selection whose content rectangle holds the
	 * point, then an image under the point, then a selection containing the word under the point,
	 * else PageClickNone.
	 */
	@Override
	public PageClickObject getClickObject(int x, int y) {
		if (mPageFactory != null) {
			ArrayList<PageSelection> pageSelections = mPageFactory.getPageSelections();
			for (PageSelection pageSelection : pageSelections) {
				if (pageSelection.isInContentRect(x, y)) {
					// A selection is only returned here when its end cursor lies strictly after
					// the page start and strictly before the page end; otherwise the loop moves
					// on.
					if (mCurrentPageStruct.mStartCursor.compareValue() >= pageSelection.getEndCursor()
							.compareValue())
						continue;
					if (mCurrentPageStruct.mEndCursor.compareValue() <= pageSelection.getEndCursor()
							.compareValue())
						continue;
					return new PageClickObject.PageClickContent(pageSelection.getContent());
				}
			}
			PageCursor pageCursor = mPageFactory.findWordByXY(x, y,
					mCurrentPageStruct);
			if (pageCursor == null)
				return new PageClickObject.PageClickNone();
			if (pageCursor.mDrableType == BookDrawType.image) {
				try {
					// An image paragraph's bytes are decoded with the book's encoding and returned
					// as click text with no bitmap; a NullPointerException in that lookup yields
					// PageClickNone.
					String contentString = new String(
							mBookStruct.getParagraphContentForward(
									pageCursor.paraIndex, 0),
							Charset.forName(mBookStruct.getEncoding()));
					return new PageClickObject.PageClickBitmap(null,
							contentString);
				} catch (NullPointerException e) {
					return new PageClickObject.PageClickNone();
				}
			}
			pageSelections = mPageFactory.getPageSelections();
			PageSelection seleObject = null;
			for (PageSelection pageSelection : pageSelections) {
				if (pageSelection.isInSelection(pageCursor)) {
					seleObject = pageSelection;
					break;
				}
			}
			if (seleObject == null) {
				return new PageClickObject.PageClickNone();
			}
			// The hit selection is removed from the list getPageSelections returns before it is
			// handed to the caller.
			mPageFactory.getPageSelections().remove(seleObject);
			return new PageClickObject.PageClickSelection(seleObject);
		}
		return new PageClickObject.PageClickNone();
	}

	@Override
	public EpubBookStruct getBookStruct() {
		return (EpubBookStruct) super.getBookStruct();
	}

	@Override
	protected boolean initFileMessage() {
		MM.sysout("-----initFileMessage epub-----");
		boolean isEpubParseOK = true;
		if (!getContentPath()) {
			isEpubParseOK = false;
		}
		// UTF-8 is set whether or not parsing succeeded.
		mFileCharset = "UTF-8";
		return isEpubParseOK;
	}

	@Override
	public int getPartCount() {
		return mContentList == null ? 1 : mContentList.size();
	}

	@Override
	public void loadPart(int part) {
	}

	@Override
	public Bitmap getCover() {
		return null;
	}

	/**
	 * Opened in getContentPath and not closed anywhere in this class.
	 */
	public ZipFile mZipFile = null;

	/**
	 * 获取文件的目录和开始章节
	 * 
	 * @return 目录解析成功返回true
	 * */
	private boolean getContentPath() {
		String rootPath = "";
		String packNcxPath = "";
		String packOpfPath = "";
		ArrayList<String> fileNames = new ArrayList<String>();
		try {
			// Any failure while opening or listing the archive makes the whole parse fail.
			mZipFile = new ZipFile(mFile);
			Enumeration<ZipEntry> entries = mZipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				fileNames.add(entry.getName());
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			return false;
		}

		InputStream is = null;
		for (String name : fileNames) {

			// ①、META-INF目录下的container文件解析rootfile
			if (name.substring(name.lastIndexOf(File.separator) + 1).equals(
					"container.xml")) {

				MM.sysout("unzip", "name: " + name);
				// rootPath is the prefix before META-INF/container.xml:
				// "book/META-INF/container.xml" gives "book/", while "META-INF/container.xml", or
				// a container.xml outside META-INF where lastIndexOf gives -1 and Math.max clamps
				// it to 0, gives an empty prefix.
				rootPath = name.substring(0,
						Math.max(0, name.lastIndexOf("META-INF/container.xml")));
				MM.sysout("unzip", "rootPath: " + rootPath);
				try {
					is = mZipFile.getInputStream(mZipFile.getEntry(name));
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// ②、记录压缩包内的OPF文件、NCX文件
			if (name.endsWith("ncx")) {// NCX
				MM.sysout("unzip", "packNcxPath: " + name);
				// When several entries end in "ncx" or "opf", the last in zip order wins; only the
				// letters are checked, not a preceding dot.
				packNcxPath = name;
			}
			if (name.endsWith("opf")) {// OPF
				MM.sysout("unzip", "packOpfPath: " + name);
				packOpfPath = name;
			}
		}

		// 开始从container文件中解析rootfile
		ContainerDecoder containerDecoder = new ContainerDecoder();
		// A rootfile path from container.xml takes priority over the scanned OPF entry; the stream
		// is closed right after decoding either way.
		String opfPath = containerDecoder.getPath(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// container解析不出来rootfile时，使用压缩包内找到的OPF文件
		if (StringUtils.isEmpty(opfPath)) {
			opfPath = packOpfPath;
		}
		MM.sysout("unzip", "opfPath: " + opfPath);

		InputStream isOpf;
		try {
			MM.sysout("rootPath + opfPath :" + rootPath + opfPath);
			// The OPF entry is looked up as rootPath + opfPath, and a NullPointerException from
			// the lookup fails the parse like an IOException does.
			isOpf = mZipFile.getInputStream(mZipFile.getEntry(rootPath
					+ opfPath));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}

		OPFDecoder opfDecoder = new OPFDecoder();
		ArrayList<String> list = opfDecoder.getChapterList(isOpf);
		// list的第一个data存opf中ncx的path
		// list的第二个data存opf中该电子书的title

		if (list.isEmpty()) {
			try {
				isOpf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			// OPFDecoder returns either nothing or exactly two entries, so index 1 exists here.
			// The NCX href is relative to the OPF's folder: rootPath "", opfPath
			// "OEBPS/content.opf" and href "toc.ncx" give "OEBPS/toc.ncx".
			String ncxPath = list.get(0);
			MM.sysout("ncxPath : " + ncxPath);
			String catalogHref;
			if (StringUtils.isEmpty(ncxPath)) {
				catalogHref = packNcxPath;
			} else {
				catalogHref = rootPath
						+ opfPath.substring(0,
								Math.max(0,
										opfPath.lastIndexOf(File.separator) + 1))
						+ ncxPath;
			}
			MM.sysout("ncxPath : " + ncxPath + ", " + packNcxPath);
			bookName = list.get(1);
			MM.sysout("bookName: " + bookName);
			try {
				isOpf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			MM.sysout("catalogHref : " + catalogHref);

			// 打开OPF中指定的NCX目录文件
			InputStream isCatalog = null;
			try {
				isCatalog = mZipFile.getInputStream(mZipFile.getEntry(catalogHref));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Without a readable catalog entry the book is rejected before any fallback decoder
			// runs.
			if (isCatalog == null)
				return false;

			CatalogDecoder catalogDecoder = new CatalogDecoder();
			// path is the OPF's folder in the archive; every decoder prefixes it to the hrefs it
			// returns, so contentPath values are full entry names.
			String path = rootPath
					+ opfPath.substring(0,
							Math.max(0, opfPath.lastIndexOf(File.separator) + 1));
			MM.sysout("path : " + path);
			mContentList = catalogDecoder.getCatalogList(isCatalog, path);
			MM.sysout("ncx 1 : " + mContentList.size());
			if (mContentList.size() == 0) {// NCX解析出来为空
				ZqNCXDecoder mZqNCXDecoder;
				try {
					MM.sysout("catalogHref : " + catalogHref);
					// isCatalog was already read by the first decoder, so the same NCX entry is
					// opened again for this one.
					InputStream tis = mZipFile
							.getInputStream(mZipFile.getEntry(catalogHref));
					mZqNCXDecoder = new ZqNCXDecoder();
					mContentList = mZqNCXDecoder.getCatalogList(tis, path);
					tis.close();
				} catch (ZipException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				MM.sysout("ncx 2 : " + mContentList.size());
				if (mContentList.size() == 0) {
					// Last fallback: chapters come from the OPF spine and are named by their
					// idrefs, not titles; if this is empty too, the parse fails.
					ZqOPFDecoder myOPFDecoder = new ZqOPFDecoder();
					String mOpfPath = rootPath + opfPath;
					InputStream isopf;
					try {
						isopf = mZipFile.getInputStream(mZipFile
								.getEntry(mOpfPath));
						mContentList = myOPFDecoder.opfDecoderToContentList(
								isopf, path);
						isopf.close();
					} catch (ZipException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					MM.sysout("opf : " + mContentList.size());
					if (mContentList.size() == 0) {
						try {
							isCatalog.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return false;
					}
				}
			}
			// isCatalog is closed both here and on the all-empty path above.
			try {
				isCatalog.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		for (ContentInfo data : mContentList) {
			MM.sysout("ContentInfo : [" + data.contentName + " - "
					+ data.contentPath);
		}

		return true;
	}

	@Override
	public boolean hasNextPart() {
		int nCurrentPart = ((EpubBookStruct) mBookStruct).getCurrentLoadPart();
		// True while the loaded part is before the last entry: with 3 entries, part 1 gives true
		// and part 2 gives false.
		if (nCurrentPart < (mContentList.size()-1)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasPrePart() {
		int nCurrentPart = ((EpubBookStruct) mBookStruct).getCurrentLoadPart();
		if (nCurrentPart > 0) {
			return true;
		}
		return false;
	}

	@Override
	public ArrayList<TOCEntity> getBookTOCList() {
		// Built once and cached in mTOCList, every entry flat at level 0 with its list position as
		// chapter index, so later changes to mContentList are not reflected.
		if (mTOCList == null) {
			ArrayList<TOCEntity> listTOC = new ArrayList<TOCEntity>();
			MM.sysout("目录："+mContentList.size());
			for (int i = 0; i < mContentList.size(); i++) {
				TOCEntity bookTOC = new TOCEntity();
				bookTOC.setChapterIndex(i);
				bookTOC.setContent(mContentList.get(i).contentName);
				bookTOC.setLevel(0);
				listTOC.add(bookTOC);
			}
			mTOCList = listTOC;
		}
		return mTOCList;
	}

	@Override
	public boolean isBookLoadFinish() {
		return getBookStruct().isLoadBookStructFinish();
	}

	@Override
	public String getBookName() {
		String path = mFile.getAbsolutePath();
		int start = path.lastIndexOf("/") + 1;
		int end = path.lastIndexOf(".");
		// A non-empty OPF title wins; otherwise the file name minus its last extension, e.g.
		// "/books/novel.epub" gives "novel". When the last dot is before the last slash, as in
		// "/a.b/novel", end < start and everything after the slash is used.
		return !"".equals(bookName) ? bookName
				: path.substring(start, end < start ? path.length() : end);
	}

	@Override
	public void getBookSearchResult(String keyWord,
			final DocinSearchListener searchListener) {
		BookSearchResult bookSearchResult = new BookSearchResult();
		ArrayList<DocinLocation> listResult = new ArrayList<DocinLocation>();
		EpubBookStruct epubBookStruct = getBookStruct();
		// Only the first occurrence in each article is recorded, with the article index as
		// chapterIndex and the offset in that article as stringIndex; the listener is called on
		// the calling thread before this method returns.
		for (int i = 0; i < epubBookStruct.mArticleList.size(); i++) {
			String strPara = epubBookStruct.mArticleList.get(i);
			if (strPara.contains(keyWord)) {
				DocinLocation pageCursor = new DocinLocation();
				pageCursor.chapterIndex = i;
				pageCursor.stringIndex = strPara.indexOf(keyWord);
				listResult.add(pageCursor);
			}
		}
		bookSearchResult.setResult(listResult);
		bookSearchResult.setKeyWord(keyWord);

		searchListener.onResult(bookSearchResult);
	}

	@Override
	public String getCurrentPartName() {
		return mContentList.get(getBookStruct().getCurrentLoadPart()).contentName;
	}

	@Override
	public String getPartName(int paraIndex) {
		// The argument is used directly as an index into mContentList.
		return mContentList.get(paraIndex).contentName;
	}

}
