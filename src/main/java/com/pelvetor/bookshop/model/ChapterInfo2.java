package com.pelvetor.bookshop.model;

/**
 * A bought chapter of a purchase record; the same record as app.model3.ChapterInfo2.
 */
public class ChapterInfo2 extends app.model3.ChapterInfo2 {
}
