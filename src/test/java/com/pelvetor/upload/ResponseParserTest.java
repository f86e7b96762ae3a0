package com.pelvetor.upload;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The upload server's XML reply: an escaped character in a value does not cut the value short. */
public class ResponseParserTest {

    @Test
    public void aValueWithAnEscapedAmpersandIsReadWhole() {
        UploadResult result = new ResponseParser().parse("<result><desc>ok &amp; saved</desc><count>1</count>"
                + "<orderId>7</orderId><url>http://upload.example/d?id=7&amp;t=2</url></result>");

        assertEquals("http://upload.example/d?id=7&t=2", result.getUrl());
        assertEquals("ok & saved", result.desc);
        assertEquals("7", result.getOrderId());
    }
}
