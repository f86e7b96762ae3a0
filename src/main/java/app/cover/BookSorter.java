/*
 * Reorders a shelf list in place in three passes. Every book is first sorted by last read time.
 * Books with a positive order id whose type is neither "1" nor "101" are then sorted by order id
 * and put back into the slots such books held. Books of type "101" go to the end. Both comparators
 * are public static fields, so other code can reuse them.
 */
package app.cover;

import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import util.Logger2;

public class BookSorter {
	public static CoverLogger logger = CoverLogger.getInstance();

	/**
	 * 图书排序方法。
	 * 
	 * 先对所有书籍按阅读时间从晚到早排序，
	 * 再把其中类型不为"1"且排序序号大于0的书籍单独拿出来重新排序，
	 * 并按原来的位置依次放回；类型为"101"的书籍放到最后。
	 * 
	 * @param bookMetaInfos
	 *            ------排序后结果也写回此列表
	 */
	public static void sortBooks(ArrayList<BookMetaInfo> bookMetaInfos) {

		long startTime = System.currentTimeMillis();

		// step 1: 按阅读时间从晚到早排序
		Collections.sort(bookMetaInfos, byTimeComparator);
		ArrayList<BookMetaInfo> sortedBooks = new ArrayList<BookMetaInfo>();

		// step 2 ：分出有排序序号的书籍，供后面重新排序使用
		ArrayList<BookMetaInfo> readingBooks = new ArrayList<BookMetaInfo>();
		for (BookMetaInfo bookMeta : bookMetaInfos) {
			if (!"1".equals(bookMeta.getBookType())
					&& !"101".equals(bookMeta.getBookType())
					&& bookMeta.getBookOrderId() > 0) {
				readingBooks.add(bookMeta);
			}
		}

		Collections.sort(readingBooks, byProgressComparator); // 对这些书籍重新排序

		// 存放101书籍用的
		ArrayList<BookMetaInfo> tempSortedBooks = new ArrayList<BookMetaInfo>();

		// step 3 : 把重新排好的书籍依次放回它们原来所在的位置
		int k = 0; // 控制在已经排好的书籍中取出顺序的变量
		// Example: a time-sorted list [A type 2 order 3, B type 1, C type 2 order 5, D type 101]
		// gives readingBooks [C, A], and this loop yields [C, B, A] and then appends D. The test
		// below picks the same books as the filter above, so k never passes the size of
		// readingBooks.
		for (BookMetaInfo bookMeta : bookMetaInfos) {
			// 101书籍单独拎出
			if ("101".equals(bookMeta.getBookType())) {
				tempSortedBooks.add(bookMeta);
				continue;
			}
			// 有排序序号的书籍，按重新排好的顺序放入
			if (!"1".equals(bookMeta.getBookType())
					&& bookMeta.getBookOrderId() > 0) {
				sortedBooks.add(readingBooks.get(k));
				k++;
			}
			// 其余书籍保持按时间排序的位置
			else {
				sortedBooks.add(bookMeta);
			}

		}
		sortedBooks.addAll(tempSortedBooks); // 把101插到最末尾

		long endTime = System.currentTimeMillis();

		Logger2.log("booksort", "bookMetaInfos大小: " + bookMetaInfos.size());
		Logger2.log("booksort", "sortedBooks大小: " + sortedBooks.size());
		Logger2.log("booksort", "排序耗时: " + (endTime - startTime));
		// Each input book adds exactly one entry to sortedBooks, so both lists have the same size
		// and set() overwrites every slot of the caller's list.
		ListIterator<BookMetaInfo> it = bookMetaInfos.listIterator();
		int sortedBooksCount = 0;
		// 迭代排序后的结果，赋值排序后结果
		for (; it.hasNext(); sortedBooksCount++) {
			it.next();
			it.set(sortedBooks.get(sortedBooksCount));
		}
	}

	/**
	 * 所有书籍的排序，按照从晚到早的阅读时间顺序，时间相同时按 id 从大到小
	 */
	public static Comparator<BookMetaInfo> byTimeComparator = new Comparator<BookMetaInfo>() {
		@Override
		public int compare(BookMetaInfo lhs, BookMetaInfo rhs) {
			long lts = lhs.getLastReadTime();
			long rts = rhs.getLastReadTime();
			if (lts != rts) {
				return lts > rts ? -1 : 1;
			}
			long lid = lhs.getBookId();
			long rid = rhs.getBookId();
			return lid > rid ? -1 : (lid == rid ? 0 : 1);
		}
	};

	/**
	 * 按排序序号从大到小排序
	 */
	public static Comparator<BookMetaInfo> byProgressComparator = new Comparator<BookMetaInfo>() {
		@Override
		public int compare(BookMetaInfo lhs, BookMetaInfo rhs) {
			float fis = lhs.getBookOrderId();
			float fit = rhs.getBookOrderId();
			return fis > fit ? -1 : (fis == fit ? 0 : 1);
		}
	};
}
