package com.pelvetor.bookshop.model;

/**
 * A subject (专题) of the old bookstore model; the same record as app.model3.SubjectInfo.
 */
public class Subject extends app.model3.SubjectInfo {
}
