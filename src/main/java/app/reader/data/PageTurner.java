package app.reader.data;

import com.pelvetor.CBook.CBook;
import com.pelvetor.CBook.CBookInterfaceImp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.digest.DigestSyncManager;
import app.reader.CBookReader;

/**
 * The notes (underlined passages) of the open book: kept in the note store, registered with the
 * engine so that it draws them, in the underline colour lineColor. document must be set before
 * init.
 */
public class PageTurner {

    final DigestSyncManager store = new DigestSyncManager();

    public CBookReader document;
    public int lineColor;
    /**
     * Where the selection menu is anchored when it opens.
     */
    public int menuAnchor;

    List<Note> notes = new ArrayList<Note>();

    /**
     * Loads the notes and the underline colour; only notes not marked deleted go to the engine.
     */
    public void init() {
        notes = store.getDigests(document.fileLength);
        lineColor = store.getUnderlineColor();
        document.getBook().setUnderLineColor(new CBook.UnderLineCallBack() {
            @Override
            public int getUnderLineColor() {
                return lineColor;
            }
        });
        for (Note note : notes) {
            if (note.deleted == 0) {
                document.getBook().addDigest(new CBookInterfaceImp.DigestCallbackImp(note));
            }
        }
    }

    public List<Note> getNotes() {
        return notes;
    }

    /**
     * Stores a new note, with the chapter title at its start, and draws it.
     */
    public void addNote(Note note) {
        note.chapterTitle = document.getMarkMsgAtLocation(note.startLocation);
        store.saveDigest(document.fileLength, note);
        notes.add(note);
        document.getBook().addDigest(new CBookInterfaceImp.DigestCallbackImp(note));
        document.getReaderActivity().docinReadView2.refreshCurrentPage();
    }

    /**
     * Removes a note. One the server already has stays stored, marked deleted, so that the
     * deletion is synced; a local one is deleted.
     */
    public void deleteNote(Note note) {
        document.getBook().removeDigest(new CBookInterfaceImp.DigestCallbackImp(note));
        note.deleted = 1;
        note.syncFlag = 1;
        if (note.serverId > 0) {
            store.updateDigest(note);
        } else {
            store.deleteDigest(note.localId);
        }
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).localId == note.localId) {
                notes.remove(i);
                break;
            }
        }
        document.getReaderActivity().docinReadView2.refreshCurrentPage();
    }

    public Note getNoteOf(int localId) {
        for (Note note : notes) {
            if (note.localId == localId) {
                return note;
            }
        }
        return null;
    }

    /**
     * Saves an edited note (a note not stored yet is added) and keeps its colour as the underline
     * colour.
     */
    public void updateNote(Note note) {
        store.setUnderlineColor(note.lineColor);
        lineColor = note.lineColor;
        if (note.localId == -1) {
            addNote(note);
            return;
        }
        note.modifyTime = System.currentTimeMillis();
        CBookInterfaceImp.DigestCallbackImp callback = new CBookInterfaceImp.DigestCallbackImp(note);
        document.getBook().removeDigest(callback);
        document.getBook().addDigest(callback);
        store.updateDigest(note);
        document.getReaderActivity().docinReadView2.refreshCurrentPage();
    }

    /**
     * Reloads the notes from the store and registers them with the engine again.
     */
    public void refresh() {
        for (Note note : notes) {
            if (note.deleted == 0) {
                document.getBook().removeDigest(new CBookInterfaceImp.DigestCallbackImp(note));
            }
        }
        init();
    }

    /**
     * Sorts by chapter, then paragraph, then offset in the paragraph.
     */
    public void sortNotes() {
        Collections.sort(notes, new Comparator<Note>() {
            @Override
            public int compare(Note a, Note b) {
                BookLocation l1 = a.startLocation;
                BookLocation l2 = b.startLocation;
                if (l1.chapterIndex != l2.chapterIndex) {
                    return l1.chapterIndex < l2.chapterIndex ? -1 : 1;
                }
                if (l1.paragraphIndexInChapter != l2.paragraphIndexInChapter) {
                    return l1.paragraphIndexInChapter < l2.paragraphIndexInChapter ? -1 : 1;
                }
                if (l1.stringIndexInParagraph != l2.stringIndexInParagraph) {
                    return l1.stringIndexInParagraph < l2.stringIndexInParagraph ? -1 : 1;
                }
                return 0;
            }
        });
    }
}
