/*
 * Turns one HTML or XHTML entry of an EPUB zip archive into a flat list of paragraphs, then serves
 * text, cursors, lines and sentences from that list. Loading runs in a fixed order. First
 * onBookStructLoadStart reads the entry once to find its charset and builds an htmlparser Parser
 * over a second stream. Then toLoadBookStruct filters the tags and appends one paragraph per kept
 * tag, storing image tags as resolved archive paths. mArticleList, mParaOffsets and mParaStyle are
 * filled in step, so one index gives a paragraph's text, its length and its draw style. The
 * readers address paragraphs by index and character offset, and they convert text to bytes and
 * back with mEncoding.
 */
package com.zenvivel.bookreader.bean.epub;

import android.text.Html;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.bean.BookDrawType;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipFile;
import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.OrFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.lexer.Page;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

public class EpubBookStruct extends BookStruct {
	/**
	 * Tag names accepted by getNodeFilter. toLoadBookStruct has no branch for a plain body or h7
	 * tag, so such nodes match the filter but add no paragraph.
	 */
	private final String[] NODELISET = { "br", "h1", "h2", "h3", "h4", "h5",
			"h6", "h7", "img", "p", "li", "body" };

	// 当前部分
	private int mCurrentLoadPart;
	/**
	 * Entries are looked up by bookFile.getPath(), so the File handed to the load callbacks is a
	 * path inside this archive.
	 */
	public ZipFile mZipfile;
	/**
	 * Used to build the Page and to encode and decode paragraph bytes. Each load start overwrites
	 * it only when it finds a declaration, so a file without one keeps the previous file's value.
	 */
	public String mEncoding = "UTF-8";
	/**
	 * Stays null when the entry could not be opened; toLoadBookStruct then emits a single blank
	 * paragraph.
	 */
	public Parser mParser = null;
	public NodeFilter mNodeFilter = null;
	// 段落，包括图片的路径
	public ArrayList<String> mArticleList = null;
	// 每段的长度
	public ArrayList<Integer> mParaOffsets = new ArrayList<Integer>();
	/**
	 * Same index as mArticleList; an image entry means the paragraph text is an archive path, not
	 * readable text.
	 */
	public ArrayList<BookDrawType> mParaStyle = new ArrayList<BookDrawType>();

	@Override
	public int getCurrentLoadPart() {
		return mCurrentLoadPart;
	}

	public void setCurrentLoadPart(int mCurrentLoadPart) {
		this.mCurrentLoadPart = mCurrentLoadPart;
	}

	/**
	 * Only stores the archive. mArticleList stays null until toLoadBookStruct runs, so
	 * getParagraphNum reports -1 until then.
	 */
	public EpubBookStruct(final ZipFile realFile) throws ZipException,
			IOException {
		this.mZipfile = realFile;
	}

	@Override
	public int getParagraphNum() {
		return mArticleList == null ? -1 : mArticleList.size();
	}

	@Override
	public int getOffsetInParagraph(int paraNum) {
		return 0;
	}

	/**
	 * Expects a prior load, because mArticleList is used without a null check. Afterwards all
	 * three lists are null and every reader that touches them will fail.
	 */
	@Override
	public void close() {
		mArticleList.clear();
		mArticleList = null;
		mParaOffsets.clear();
		mParaOffsets = null;
		mParaStyle.clear();
		mParaStyle = null;
	}

	@Override
	public byte[] getParagraphContentForward(int aParaIndex, int aParaOffset) {
		byte[] result = null;
		if (mArticleList != null && aParaIndex < mArticleList.size()
				&& aParaIndex >= 0) {
			String text = mArticleList.get(aParaIndex);
			String t;
			// An empty paragraph becomes one space whatever the offset, so a valid index never
			// yields zero bytes.
			if (text.length() == 0) {
				t = " ";
			} else {
				t = text.substring(aParaOffset, text.length());
			}
			result = t.getBytes(Charset.forName(mEncoding));
		}
		return result;
	}

	/**
	 * Mirror of the forward read: returns the text before aParaOffset. Unlike the forward read, it
	 * needs a loaded list. Offset 0 gives an empty array.
	 */
	@Override
	public byte[] getParagraphContentBackward(int aParaIndex, int aParaOffset) {
		byte[] result = null;
		if (aParaIndex < mArticleList.size() && aParaIndex >= 0) {
			String text = mArticleList.get(aParaIndex);
			String t;
			if (text.length() == 0) {
				t = " ";
			} else {
				t = text.substring(0, aParaOffset);
			}

			result = t.getBytes(Charset.forName(mEncoding));
		}
		return result;
	}

	public void setZipFile(ZipFile zipfile) {
		this.mZipfile = zipfile;
	}

	/** 每个文件加载开始的初始化接口 */
	@Override
	protected void onBookStructLoadStart(File bookFile, int part) {
		// 检测文件编码并创建解析器
		InputStream is = null;
		// The entry is opened here by archive path. An IOException leaves is null, and that skips
		// parser creation below.
		MM.sysout("" + bookFile.getPath());
		try {
			is = mZipfile.getInputStream(mZipfile.getEntry(bookFile.getPath()));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (is != null) {

			// The reader uses the platform default charset. That is enough to find the ASCII
			// markers "Content-Type" and "encoding".
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line = null;
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int lineNum = 0;

			// 只在前10行中查找编码声明
			while (line != null) {
				lineNum++;
				if (lineNum > 10) {
					break;
				}
				// The first line containing either marker ends the scan. A meta line without
				// "charset=" keeps the current mEncoding, while the XML branch assigns
				// findCharsetXml's result unchecked.
				if (line.contains("Content-Type")) {
					String charset = findCharsetHtml(line);
					if (charset != null) {
						mEncoding = charset;
					}
					break;
				} else if (line.contains("encoding")) {
					mEncoding = findCharsetXml(line);
					break;
				}
				try {
					line = reader.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				// Closing the reader ends this stream after it has been partly consumed. The
				// parser therefore gets a fresh stream of the same entry below.
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			InputStream inputStream = null;
			try {
				inputStream = mZipfile.getInputStream(mZipfile.getEntry(bookFile
						.getPath()));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Page page = null;
			try {
				// If the detected name is not a supported charset, both the Page and mEncoding
				// fall back to UTF-8. This keeps the later byte conversions consistent with how
				// the text was decoded.
				page = new Page(inputStream, mEncoding);
			} catch (UnsupportedEncodingException e) {
				mEncoding = "UTF-8";
				try {
					page = new Page(inputStream, mEncoding);
				} catch (UnsupportedEncodingException e1) {
				}
				e.printStackTrace();
			}
			Lexer lexer = new Lexer(page);
			Parser parser = new Parser(lexer);
			mParser = parser;
			// toLoadBookStruct consumes this Parser and filter pair; the filter is rebuilt on
			// every load start.
			mNodeFilter = getNodeFilter();// 先获取节点过滤器
		} else {
			// A null parser tells toLoadBookStruct to emit a blank paragraph instead of parsing.
			mParser = null;
		}
	}

	/** 加载部分书籍内容 */
	@Override
	protected void toLoadBookStruct(File bookFile, int part) {
		// Set first, so every cursor made from this part carries the right fileIndex.
		this.setCurrentLoadPart(part);

		// 获取文件的目录
		String epubpath = bookFile.getPath();
		// Directory of the entry, used to resolve image src values. For example,
		// "OEBPS/Text/ch1.xhtml" gives "OEBPS/Text". A path with no slash gives "", and image
		// paths are then kept as written.
		if (epubpath.contains("/")) {
			epubpath = epubpath.substring(0, Math.max(0, epubpath.lastIndexOf("/")));
		}else {
			epubpath = "";
		}
		// 重新加载
		mArticleList = new ArrayList<String>();
		// Cleared with the new mArticleList so that all three lists restart at index 0 for this
		// part.
		mParaOffsets.clear();
		mParaStyle.clear();
		// The blank paragraph keeps the part non-empty, so getLastCursor and getOneLine still have
		// one paragraph to work on.
		if (mParser == null) {
			// 无法读取文件时，放入一个空白段落
			String blankText = " ";
			mArticleList.add(blankText);
			mParaStyle.add(BookDrawType.text);
			 mParaOffsets.add(blankText.length());
		} else {
			try {
				// Collects every tag in the document that matches the filter, nested ones
				// included. A ParserException here leaves the part with no paragraphs.
				NodeList nodes = mParser.extractAllNodesThatMatch(mNodeFilter);
				if (nodes != null) {
					// These flags are decided once per part, on the first self-closing br or p.
					// They fix whether each such tag takes its text from the previous sibling or
					// the next one.
					boolean isFirstBr = true;
					boolean brPreText = false;
					for (int i = 0; i < nodes.size(); i++) {
						Node textnode = nodes.elementAt(i);
						// The tag's raw text: its name plus attributes, trimmed. So "p
						// class=\"x\"" starts with "p", and "br/" ends with "/".
						String nodeType= textnode.getText().trim();
						textnode.toPlainTextString();
						if(nodeType.startsWith("img")){// 判断是包含图片标签
							String path = getImagePath(textnode.getText());
							// An img tag with an empty src adds nothing to any of the lists.
							if(path!=null&&!"".equals(path)){
								mParaStyle.add(BookDrawType.image);
								String imgPath = path;
								String rightPath = "";
								if(epubpath!=null&&!"".equals(epubpath)){
									//将rightPath设置为图片的正确路径
									rightPath = epubpath;
									String finalPath = path;
									// Handles one leading "../" by stepping up one directory. For
									// example, epubpath "OEBPS/Text" and src "../Images/a.jpg"
									// give "OEBPS" plus "/Images/a.jpg". Math.max stops substring
									// from receiving -1 when there is no slash.
									if(imgPath.startsWith("..")){
										int index = rightPath.lastIndexOf("/");
										rightPath = rightPath.substring(0,Math.max(0, index));
										finalPath = imgPath.substring(3);
									}
									rightPath = rightPath +"/"+ finalPath;
								}else{
									rightPath = imgPath;
								}

								// An image paragraph's length is its path length, so cursor
								// offsets inside it count path characters.
								mParaOffsets.add(rightPath.length());
								mArticleList.add(rightPath);
							}
						}else if ((nodeType.startsWith("p") && !nodeType.endsWith("/")) || nodeType.equals("br")) {
							String stra = "";
							try {
								stra = "　　"+Html.fromHtml(textnode.toPlainTextString())
										.toString().trim().replaceAll("　", "");//去掉空格
								// If the tag gives only the indent, the following sibling's text
								// is used. If there is no sibling, the NullPointerException leaves
								// stra as the bare indent.
								if("　　".equals(stra)){
									stra = "　　"+Html.fromHtml(textnode.getNextSibling().toPlainTextString())
											.toString().trim().replaceAll("　", "");//去掉空格
								}
							} catch (NullPointerException e) {
								// 不好的做法
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.text);
							 mArticleList.add(stra);
						}
						else if (nodeType.startsWith("li")) {
							// List items keep their decoded text untrimmed and with no indent.
							// This text may be empty, and getParagraphContentForward then serves
							// it as a space.
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.text);
							 mArticleList.add(stra);
						}
						else if((nodeType.startsWith("br") && nodeType.endsWith("/")) ||(nodeType.startsWith("p") && nodeType.endsWith("/"))){//单闭合的br/p
							String stra = "";
							try {
								if(isFirstBr){
									stra = "　　"+Html.fromHtml(
											textnode.getPreviousSibling().toPlainTextString())
											.toString().trim().replaceAll("　", "");//去掉空格
									// A previous sibling that yields only the indent leaves
									// brPreText off, so this and later tags read the next sibling
									// instead.
									if(!"　　".equals(stra)){
										brPreText = true;
									}
									isFirstBr = false;
								}
								if(brPreText){
									stra = "　　"+Html.fromHtml(
											textnode.getPreviousSibling().toPlainTextString())
											.toString().trim().replaceAll("　", "");
								}else{
									stra = "　　"+Html.fromHtml(
											textnode.getNextSibling().toPlainTextString())
											.toString().trim().replaceAll("　", "");
								}

							} catch (NullPointerException e) {
								// 不好的做法
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.text);
							 mArticleList.add(stra);
						}
						else if (nodeType.contains("h1")) {
							// The heading tests use contains on the whole tag text, attributes
							// included, and run from h1 to h6, so the first hit picks the style.
							// An empty heading becomes one space, so it never has zero length.
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							if ("".equals(stra)) {
								stra = " ";
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.h1);
							 mArticleList.add(stra);
						}
						else if (nodeType.contains("h2")) {
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							if ("".equals(stra)) {
								stra = " ";
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.h2);
							 mArticleList.add(stra);
						}
						else if (nodeType.contains("h3")) {
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							if ("".equals(stra)) {
								stra = " ";
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.h3);
							 mArticleList.add(stra);
						}
						else if (nodeType.contains("h4")) {
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							if ("".equals(stra)) {
								stra = " ";
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.h4);
							 mArticleList.add(stra);
						}
						else if (nodeType.contains("h5")) {
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							if ("".equals(stra)) {
								stra = " ";
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.h5);
							 mArticleList.add(stra);
						}
						else if (nodeType.contains("h6")) {
							String stra = "";
							try {
								stra = Html.fromHtml(
										textnode.toPlainTextString())
										.toString();
							} catch (NullPointerException e) {
								// 不好的做法
							}
							if ("".equals(stra)) {
								stra = " ";
							}
							 mParaOffsets.add(stra.length());
							 mParaStyle.add(BookDrawType.h6);
							 mArticleList.add(stra);
						}
					}
				}
			} catch (ParserException e) {
				// The loop only starts once the nodes are extracted, so reaching this catch means
				// no paragraph was added.
				e.printStackTrace();
			} finally {
				try {
					// This closes the Page, and with it the second entry stream, whether parsing
					// succeeded or failed.
					mParser.getLexer().getPage().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			MM.sysout("" + mArticleList.size());
		}
	}

	/** 加载bookstruct结束后 */
	@Override
	protected boolean onBookStructLoadEnd(File bookFile, int part) {
		// Returns true on every call, so the end of a load is reported as success even when
		// parsing failed.
		return true;
	}

	@Override
	public String getContentBySelection(PageSelection aSelection) {
		// Returns null when the start cursor lies in another part; the end cursor's fileIndex is
		// not checked. Images are copied whole as <img>path</img> with no newline. A text
		// paragraph is cut by the offsets, and in the multi-paragraph case each one is followed by
		// "\n".
		StringBuffer currentContent = new StringBuffer();
		String contentGet;
		PageCursor startPageCursor = aSelection.getStartCursor();
		PageCursor endPageCursor = aSelection.getEndCursor();
		int fileIndex = startPageCursor.fileIndex;
		if (fileIndex != mCurrentLoadPart) {
			contentGet = null;
		} else {
			int startParaIndex = startPageCursor.paraIndex;
			int startParaoffset = startPageCursor.paraOffset;

			int endParaIndex = endPageCursor.paraIndex;
			int endParaoffset = endPageCursor.paraOffset;
			// Within one paragraph the start offset must not exceed the end offset, or substring
			// throws.
			if (startParaIndex == endParaIndex) {
				if(mParaStyle.get(startParaIndex)== BookDrawType.image){
					currentContent.append("<img>"+mArticleList.get(startParaIndex)+"</img>");
				}else{
					currentContent.append(mArticleList.get(startParaIndex)
							.substring(startParaoffset, endParaoffset));
				}
				
			} else {// 第一段
				// From start (2,3) to end (4,1), the result is paragraph 2 from offset 3, then all
				// of paragraph 3, then paragraph 4's first character, each followed by "\n".
				if(mParaStyle.get(startParaIndex)== BookDrawType.image){
					currentContent.append("<img>"+mArticleList.get(startParaIndex)+"</img>");
				}else{
					currentContent.append(mArticleList.get(startParaIndex)
							.substring(startParaoffset,
									mArticleList.get(startParaIndex).length())
							+ "\n");
				}
				if (endParaIndex - startParaIndex > 1) {
					for (int i = startParaIndex + 1; i < endParaIndex; i++) {// 中间段
						if(mParaStyle.get(i)== BookDrawType.image){
							currentContent.append("<img>"+mArticleList.get(i)+"</img>");
						}else{
							currentContent.append(mArticleList.get(i) + "\n");
						}
					}
				}
				if(mParaStyle.get(endParaIndex)== BookDrawType.image){
					currentContent.append("<img>"+mArticleList.get(endParaIndex)+"</img>");	
				}else{
					currentContent.append(mArticleList.get(endParaIndex)
							.substring(0, endParaoffset) + "\n");
				}
			}
			currentContent.toString();
			contentGet = currentContent.toString();
		}
		return contentGet;
	}

	/**
	 * 获取文件的编码形式
	 */
	@Override
	public String getEncoding() {
		return mEncoding;
	}

	/**
	 * nodefilter过滤起，过滤所有需要读式的标签
	 */
	public NodeFilter getNodeFilter() {
		// Chains OrFilters: br and h1 seed it, and each name from index 2 onward wraps the
		// previous filter. A tag whose name is any of the twelve entries matches.
		NodeFilter filterBr = new TagNameFilter("br");
		NodeFilter filterH1 = new TagNameFilter("h1");
		NodeFilter filterOr = new OrFilter(filterBr, filterH1);
		for (int i = 2; i < NODELISET.length; i++) {
			NodeFilter filter = new TagNameFilter(NODELISET[i]);
			filterOr = new OrFilter(filter, filterOr);
		}
		return filterOr;
	}

	public static String findCharsetHtml(String line) {
		// Returns the text after "charset=" up to the next double quote, or the rest of the line
		// if none follows. For example, content="text/html; charset=gbk" gives "gbk".
		int x = line.indexOf("charset=");
		if (x < 0)
			return null;
		return line.substring(x + 8).split("\"")[0];

	}

	// 从xml声明中获取编码
	public static String findCharsetXml(String line) {
		// The offset 10 skips "encoding=" and its opening quote. For example, <?xml version="1.0"
		// encoding="UTF-8"?> gives "UTF-8".
		int x = line.indexOf("encoding=");
		if (x < 0)
			return null;
		return line.substring(x + 10).split("\"")[0];
	}

	/**
	 * 根据img标签的text 得到img导路径
	 */
	public static String getImagePath(String text){
		// Expects src followed by a double-quoted value. For example, img src="../Images/a.jpg"
		// alt="" gives "../Images/a.jpg". With no second quote, substring throws, and
		// toLoadBookStruct does not catch that exception.
		int srcIndex = text.indexOf("src=");
		String src = text.substring(srcIndex+4);
		int firstIndex = src.indexOf("\"");
		src = src.substring(firstIndex+1).trim();
		int secondIndex = src.indexOf("\"");
		String imgPath = src.substring(0, secondIndex).trim();
		return imgPath;
	}
	@Override
	public PageCursor getFirstCursor() {
		// Start of paragraph 0 in the loaded part.
		return new PageCursor(mCurrentLoadPart, 0, 0);
	}

	@Override
	public PageCursor getLastCursor() {
		PageCursor cc = null;
		// The offset equals the last paragraph's length, just past its final character. An empty
		// or null list lands in the catch, and the method returns null.
		try {
			cc = new PageCursor(mCurrentLoadPart, mArticleList.size() - 1,
					mArticleList.get(mArticleList.size() - 1).length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cc;
	}

	@Override
	public DocinPageRange getOneLine(DocinLocation cursor) {
		// chapterIndex serves as the paragraph index and stringIndex as the offset. Cloning keeps
		// the caller's cursor unchanged.
		DocinLocation currentCursor = cursor == null ? new DocinLocation()
				: cursor;
		currentCursor = currentCursor.clone();

		String paraContent = "";
		DocinLocation startCursor = null;
		DocinLocation stopCursor = null;

		if (currentCursor.chapterIndex >= mArticleList.size()) {
			return null;
		}

		// An offset at or past the end moves to the start of the next paragraph. If that was the
		// last paragraph, the forward read returns null and so does this method.
		if (mArticleList.get(currentCursor.chapterIndex).length() <= currentCursor.stringIndex) {
			currentCursor.chapterIndex++;
			currentCursor.stringIndex = 0;
			MM.sysout("另一段：[" + currentCursor.chapterIndex + ","
					+ currentCursor.stringIndex + "]");
		}

		byte[] read = getParagraphContentForward(currentCursor.chapterIndex,
				currentCursor.stringIndex);
		if (read != null) {
			try {
				paraContent = new String(read, getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The line is cut at the first LineBreak character found from index MinLineLen on, and
			// that character is kept. With MinLineLen 4 and a break at index 6, the line is 7
			// characters long. With no break, the rest of the paragraph is taken.
			if (paraContent.length() > MinLineLen) {
				// 从第MinLineLen个字符开始寻找中断的字符
				int subIndex = MinLineLen;
				for (int i = MinLineLen; i < paraContent.length(); i++) {
					if (LineBreak.indexOf(paraContent.charAt(i)) != -1) {
						subIndex = i;
						break;
					}
					subIndex = i;
				}

				paraContent = paraContent.substring(0, subIndex + 1);
			}

			startCursor = currentCursor;
			// An empty paragraph is served as one space, so its stop offset is 1 against a length
			// of 0. The next call therefore advances to the next paragraph.
			stopCursor = new DocinLocation(currentCursor.chapterIndex,
					currentCursor.stringIndex + paraContent.length());

			DocinPageRange ret = new DocinPageRange();
			ret.mStartLocation = startCursor.clone();
			ret.mStopLocation = stopCursor.clone();
			ret.contentString = paraContent;

			return ret;
		} else {
			return null;
		}
	}

	@Override
	public PageSelection getOneSentence(PageCursor cursor) {
		// For "ab.cd.e" at offset 4, where "." is in LineBreak, the forward part is "d." and the
		// backward part is "c". The selection then runs from offset 3 to offset 5 inclusive, with
		// text "cd.".
		String forwardContent = getForwardSentence(cursor);
		String backwardContent = getBackwardSentence(cursor);

		String ropeTxt = backwardContent + forwardContent;

		PageCursor currentCursor = cursor.clone();
		// The end offset is inclusive, hence the minus 1.
		PageCursor endCursor = new PageCursor(currentCursor.fileIndex,
				currentCursor.paraIndex, currentCursor.paraOffset
						+ forwardContent.length() - 1);
		PageCursor startCursor = new PageCursor(currentCursor.fileIndex,
				currentCursor.paraIndex,
				currentCursor.paraOffset - backwardContent.length());
		PageSelection result = new PageSelection(null, startCursor, endCursor, 0);
		result.mSelectionText = ropeTxt;

		return result;
	}

	private String getForwardSentence(PageCursor aCursor) {
		String paraContent = "";
		PageCursor currentCursor = aCursor == null ? new PageCursor()
				: aCursor;
		currentCursor = currentCursor.clone();

		if (currentCursor.paraIndex >= mArticleList.size())
			return paraContent;

		if (mArticleList.get(currentCursor.paraIndex).length() <= currentCursor.paraOffset) {
			currentCursor.paraIndex++;
			currentCursor.paraOffset = 0;
			MM.sysout("另一段：[" + currentCursor.paraIndex + ","
					+ currentCursor.paraOffset + "]");
		}
		byte[] read = getParagraphContentForward(currentCursor.paraIndex,
				currentCursor.paraOffset);
		if (read != null) {
			try {
				paraContent = new String(read, getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 向后寻找第一个断句字符
			int subIndex = 0;
			// Keeps everything up to and including the first break character. Without one,
			// subIndex ends on the last index, so the whole remainder is returned.
			for (int i = 0; i < paraContent.length(); i++) {
				if (LineBreak.indexOf(paraContent.charAt(i)) != -1) {
					subIndex = i;
					break;
				}
				subIndex = i;
			}

			paraContent = paraContent.substring(0, subIndex + 1);
			return paraContent;
		} else {
			return "";
		}
	}

	private String getBackwardSentence(PageCursor aCursor) {
		String paraContent = "";
		PageCursor currentCursor = aCursor == null ? new PageCursor()
				: aCursor;
		currentCursor = currentCursor.clone();

		if (currentCursor.paraIndex >= mArticleList.size())
			return paraContent;

		// Unlike the forward scan, this does not move to another paragraph. An offset of 0 yields
		// empty text.
		byte[] read = getParagraphContentBackward(currentCursor.paraIndex,
				currentCursor.paraOffset);
		if (read != null) {
			try {
				paraContent = new String(read, getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// 向前寻找最近的断句字符
			int subIndex = 0;
			// Finds the last break character before the cursor. With none, subIndex falls to -1,
			// so the whole prefix is kept. For example, "abc" at offset 3 steps 1, 0, -1 and gives
			// "abc".
			for (int i = paraContent.length() - 1; i >= 0; i--) {
				if (LineBreak.indexOf(paraContent.charAt(i)) != -1) {
					subIndex = i;
					break;
				}
				subIndex = i - 1;
			}

			try {
				// On a bad range the catch returns the full decoded prefix instead of the
				// sentence.
				paraContent = paraContent.substring(subIndex + 1,
						currentCursor.paraOffset);
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return paraContent;
		} else {
			return "";
		}
	}
}
