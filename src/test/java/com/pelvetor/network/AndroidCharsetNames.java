package com.pelvetor.network;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Test-side host part, not a stand-in: Android looks charsets up through ICU, which ignores '_' and
 * '-' in a name, so the app's Xml.Encoding.UTF_8.toString() ("UTF_8") names UTF-8 there. The JVM
 * that runs the tests does not; this provider gives it the same reading of that name.
 */
public class AndroidCharsetNames extends CharsetProvider {
    @Override
    public Iterator<Charset> charsets() {
        return Collections.emptyIterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return "UTF_8".equalsIgnoreCase(name) ? StandardCharsets.UTF_8 : null;
    }
}
