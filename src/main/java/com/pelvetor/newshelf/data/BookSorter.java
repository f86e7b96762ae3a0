/*
 * Reorders the shelf list in place. All books are first sorted by added time, newest first with
 * ties broken by higher id. Books of types other than "1" and "101" that have progress are then
 * sorted by progress, highest first, and dealt back into the slots such books held. Type "101"
 * books move to the end, keeping added-time order. The result is copied back into the caller's
 * list.
 */
package com.pelvetor.newshelf.data;

import com.pelvetor.comtools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class BookSorter {
    
    
    
    
    /**
     * Returns -1 when the first book's order date is later, giving newest first; equal dates fall
     * back to book id, larger first.
     */
    static Comparator<BookMetaInfo> byAddedTime = new Comparator()
    {
        public int compare(Object obj, Object obj1)
        {
            return compareAddedTime((BookMetaInfo)obj, (BookMetaInfo)obj1);
        }

        public int compareAddedTime(BookMetaInfo bookinfo, BookMetaInfo bookinfo2)
        {
            int ret = -1;
            long l = bookinfo.getOrderDate();
            long l1 = bookinfo2.getOrderDate();
            if(l <= l1) 
            {
                if(l == l1)
                {
                    l = bookinfo.getBookId();
                    l1 = bookinfo2.getBookId();
                    if(l <= l1)
                        ret = l < l1 ? 1 : 0;
                } else
                {
                    ret = 1;
                }
            }
            return ret;
        }
    };
    /**
     * Descending progress: the higher value sorts earlier.
     */
    static Comparator<BookMetaInfo> byProgress = new Comparator()
    {
        public int compare(Object obj, Object obj1)
        {
            return compareProgress((BookMetaInfo)obj, (BookMetaInfo)obj1);
        }

        public int compareProgress(BookMetaInfo bookinfo, BookMetaInfo bookinfo2)
        {
            float f = bookinfo.getProgress();
            float f1 = bookinfo2.getProgress();
            if(f > f1)
                return -1;
            return f == f1 ? 0 : 1;
        }

    };
    
    
    
    
    public static void sortBooks(ArrayList<BookMetaInfo> bookMetaInfos)
    {
        long begin = System.currentTimeMillis();
        
        Collections.sort(bookMetaInfos, byAddedTime);
        
        ArrayList<BookMetaInfo> progBInfoSorted = new ArrayList<BookMetaInfo>();
        for (BookMetaInfo b : bookMetaInfos) {
            // Must match the condition below exactly (type "101" is excluded there by the outer
            // branch) so each slot draws one entry and the pointer never overruns.
            if (!"1".equals(b.getBookType()) && !"101".equals(b.getBookType()) && b.getProgress() > 0) {
                progBInfoSorted.add(b);
            }
        }
        Collections.sort(progBInfoSorted, byProgress);
        
        ArrayList<BookMetaInfo> sortedBooks = new ArrayList<BookMetaInfo>();
        
        ArrayList<BookMetaInfo> upOrFavorSorted = new ArrayList<BookMetaInfo>();
        
        int progBookPointer = 0;
        // E.g. added order A(progress 0), B(30), C(type "101"), D(80) gives progress list [D, B]
        // and result [A, D, B, C].
        for (BookMetaInfo b : bookMetaInfos) {
            if ("101".equals(b.getBookType()))
                upOrFavorSorted.add(b);
            else
            {
                if (!"1".equals(b.getBookType()) && b.getProgress() > 0)
                    sortedBooks.add(progBInfoSorted.get(progBookPointer++));
                else
                    sortedBooks.add(b);
            }
        }
        sortedBooks.addAll(upOrFavorSorted);
        long end = System.currentTimeMillis();


        
        Logger.log("booksort", "bookMetaInfos大小: " + bookMetaInfos.size());
        Logger.log("booksort", "sortedBooks大小: " + sortedBooks.size());
        Logger.log("booksort", "排序耗时: " + (end- begin));
        
        // Writing through the iterator keeps the caller's list object, so callers holding it see
        // the new order.
        ListIterator<BookMetaInfo> b = bookMetaInfos.listIterator();
        int i = 0;
        while(b.hasNext())
        {
            b.next();
            b.set(sortedBooks.get(i++));
        }
        
    }
}
