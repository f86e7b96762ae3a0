/*
 * Declares no methods, so implementing it adds no behavior.
 */
package com.pelvetor.booksource.opdsparser;

public interface OpdsHistory{

}
