/*
 * Subtypes BookDocument without adding any members or behaviour.
 */
package app.order;

import app.reader.BookDocument;

public class BookOrderEntry extends BookDocument {
}
