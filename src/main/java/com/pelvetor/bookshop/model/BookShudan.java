package com.pelvetor.bookshop.model;

/**
 * A booklist (书单) of the old bookstore model; the same record as app.model3.ShudanInfo.
 */
public class BookShudan extends app.model3.ShudanInfo {
}
