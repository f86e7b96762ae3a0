package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A note row of the old reading-info store becomes a mark: position, chapter title, excerpt (with
 * its "/n" line breaks) and location text; a row whose readInfo is not JSON gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReadNoteEntityTest {

    static HashMap<String, Object> row(String readInfo) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("serverID", 0L);
        map.put("bookID", 12L);
        map.put("accountID", 7L);
        map.put("ID", 3);
        map.put("isDelete", 0);
        map.put("doNotNeedUpdate", 0);
        map.put("createTime", 1L);
        map.put("modifyTime", 2L);
        map.put("readInfo", readInfo);
        return map;
    }

    @Test
    public void noteRowBecomesMark() {
        ReadMark mark = new ReadNoteEntity(row("{\"chapterIndex\":\"2\",\"paragraphIndexInChapter\":\"5\","
                + "\"stringIndexInParagraph\":\"9\",\"chaptertitle\":\" Chapter 3 \","
                + "\"content\":\"first line/nsecond line\",\"locationinfo\":\"全书:35%\"}")).toReadMark();

        assertEquals(2, mark.getPosition().chapterIndex);
        assertEquals(5, mark.getPosition().paragraphIndexInChapter);
        assertEquals(9, mark.getPosition().stringIndexInParagraph);
        assertEquals("Chapter 3", mark.chapterTitle);
        assertEquals("first line\nsecond line", mark.getContent());
        assertEquals("全书:35%", mark.getLocation());

        assertNull(new ReadNoteEntity(row("not json")).toReadMark());
    }
}
