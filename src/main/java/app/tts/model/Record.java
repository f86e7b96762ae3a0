/*
 * Holds a piece of text together with its Note attributes. clone makes a new Record with the same
 * text reference and a clone of the attributes.
 */
package app.tts.model;

import app.reader.data.Note;

public class Record {

    public String text;
    public Note attributes = new Note();

    public Record clone() {
        Record newRecord = new Record();
        newRecord.text = this.text;
        newRecord.attributes = this.attributes.clone();
        return newRecord;
    }

    public String getTextOrEmpty() {
        return text == null ? "" : text;
    }

    public String toString() {
        // A null text prints as "null" here, unlike in getTextOrEmpty.
        return text + attributes;
    }
}
