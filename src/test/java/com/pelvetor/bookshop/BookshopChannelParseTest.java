/*
 * Feeds a menu reply to BSBookChannel.fillObject and checks that its channels and booktype arrays
 * become category lists in reply order, with each field copied from the JSON.
 */
package com.pelvetor.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelvetor.bookshop.entity.BSBookCategory;
import com.pelvetor.bookshop.entity.BSBookChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookshopChannelParseTest {

    @Test
    public void menuReplyFillsChannelsAndBookTypes() throws Exception {
        JSONObject reply = new JSONObject("{\"channels\":["
                + "{\"category_id\":\"7\",\"name\":\"男生\",\"type\":\"1\",\"icon_url\":\"http://img.example/boy.png\"},"
                + "{\"category_id\":\"8\",\"name\":\"女生\",\"type\":\"2\"}],"
                + "\"booktype\":[{\"category_id\":\"31\",\"name\":\"玄幻\",\"type\":\"5\"}]}");
        BSBookChannel channel = new BSBookChannel();

        channel.fillObject(reply);

        // Two channels and one book type: each list is filled from its own array.
        assertEquals(2, channel.getChannels().size());
        BSBookCategory boys = channel.getChannels().get(0);
        assertEquals("7", boys.getCategory_id());
        assertEquals("男生", boys.getName());
        assertEquals("1", boys.getType());
        assertEquals("http://img.example/boy.png", boys.getIcon_url());
        // The second channel has no icon_url in the reply, and the parsed value is an empty string
        // rather than null.
        assertEquals("", channel.getChannels().get(1).getIcon_url());
        assertFalse(boys.isChecked());
        assertEquals(1, channel.getBooktypes().size());
        assertEquals("玄幻", channel.getBooktypes().get(0).getName());
    }
}
