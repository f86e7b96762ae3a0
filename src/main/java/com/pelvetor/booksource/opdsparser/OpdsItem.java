package com.pelvetor.booksource.opdsparser;

/**
 * Marker interface for objects produced by the OPDS parser.
 */
public interface OpdsItem {
}
