// Replacement for ksoap2 (org.ksoap2, not served by the registry): a SOAP envelope; it writes the request and reads the answer.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request as XML. */
    public abstract String write();

    /** Reads the answer, the parser standing before the Envelope element. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
