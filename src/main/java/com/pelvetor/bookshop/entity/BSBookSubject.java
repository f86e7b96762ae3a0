package com.pelvetor.bookshop.entity;

/**
 * A subject (专题) of the old bookstore; the same record as app.model3.SubjectInfo.
 */
public class BSBookSubject extends app.model3.SubjectInfo {
}
