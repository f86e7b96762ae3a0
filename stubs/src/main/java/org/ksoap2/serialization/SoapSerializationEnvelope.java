// Replacement for ksoap2 (org.ksoap2, not served by the registry): a SOAP 1.1 envelope. It writes the call set
// with setOutputSoapObject (with dotNet, its parameters in the call's namespace, as .NET services expect) and
// reads the answer: getResponse gives the text of the first result, or throws the server's fault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private SoapObject bodyOut;
    private String response;
    private String fault;

    /** version: SoapEnvelope.VER11, the only one written. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    @Override
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" ")
                .append("xmlns:d=\"http://www.w3.org/2001/XMLSchema\" ")
                .append("xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" ")
                .append("xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        if (bodyOut != null) {
            String ns = escape(bodyOut.namespace);
            if (dotNet) {
                sb.append('<').append(bodyOut.name).append(" xmlns=\"").append(ns).append("\">");
            } else {
                sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(ns).append("\">");
            }
            for (int i = 0; i < bodyOut.names.size(); i++) {
                String n = bodyOut.names.get(i);
                Object v = bodyOut.values.get(i);
                // Each value is written as its toString text, typed d:string when dotNet is off,
                // unlike ksoap2, which writes ints, booleans and other types with their own schema
                // types.
                sb.append('<').append(n).append(dotNet ? "" : " i:type=\"d:string\"").append('>')
                        .append(v == null ? "" : escape(v.toString())).append("</").append(n).append('>');
            }
            sb.append(dotNet ? "</" + bodyOut.name + ">" : "</n0:" + bodyOut.name + ">");
        }
        sb.append("</v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        response = null;
        fault = null;
        int depthBody = -1;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Body".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                depthBody = parser.getDepth();
            } else if (depthBody > 0 && parser.getDepth() == depthBody + 1 && "Fault".equals(parser.getName())) {
                fault = readFault(parser);
                return;
            } else if (depthBody > 0 && parser.getDepth() == depthBody + 2) {
                // A result with child elements makes nextText throw here, whereas ksoap2 builds a
                // SoapObject from it.
                response = parser.nextText();
                return;
            }
        }
    }

    private static String readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        String text = "SOAP fault";
        for (int type = parser.next(); !(type == XmlPullParser.END_TAG && parser.getDepth() == depth); type = parser.next()) {
            if (type == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                text = parser.nextText();
            }
        }
        return text;
    }

    /**
     * Only the first result's text comes back, as a String, and a fault becomes a plain
     * IOException carrying its faultstring, unlike ksoap2, which returns a SoapPrimitive or
     * SoapObject and throws a SoapFault.
     */
    public Object getResponse() throws IOException {
        if (fault != null) {
            throw new IOException(fault);
        }
        return response;
    }
}
