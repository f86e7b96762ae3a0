/*
 * Holds one shelf row tagged by an EntryKind, with fields for a book, a document and a text label.
 * Nothing here ties kind to which field is set, so callers must keep the two consistent.
 */
package app.model3;

public class ShelfEntry {
    public enum EntryKind {
        BOOK, DOCUMENT, TITLE
    }

    public EntryKind kind;
    public BookInfo book; 
    public DocumentDetail document;
    public String label;
    
    public BookInfo getBook() {
        return book;
    }
    public DocumentDetail getDocument() {
        return document;
    }
    public String getLabel() {
        return label;
    }
    public EntryKind getKind() {
        return kind;
    }
    public void setBook(BookInfo book) {
        this.book = book;
    } 
    public void setDocument(DocumentDetail document) {
        this.document = document;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public void setKind(EntryKind kind) {
        this.kind = kind;
    }
}
