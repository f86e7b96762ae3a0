package com.pelvetor.collection;

/**
 * Builds the collection requests of CollectionNet; it has no request of its own yet.
 */
public class CollectionNetMaker {
}
