package net.zallario;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 响应解析器
 */
public class ResponseParser {

    /**
     * current element
     */
    public String currentElement;

    /**
     * Parse the XML document.
     * 
     * @param xml document in xml format.
     * @return {@link UploadResponse}
     */
    public UploadResponse parse(String xml) {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // the handler matches on localName, which a parser fills only when namespace aware
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            try {
                // keep the parser from loading external entities
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException e) {
                // parser without these features: parse as before
            }
            ResponseHandler handler = new ResponseHandler();
            reader.setContentHandler(handler);
            InputSource is = new InputSource(new StringReader(xml));
            reader.parse(is);
            return handler.getResult();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return new ResponseHandler().getResult();
    }

    /**
     * 内部类{@code ResponseHandler}解析响应
     */
    public class ResponseHandler extends DefaultHandler {

        /**
         * {@link UploadResponse}
         */
        public UploadResponse result = new UploadResponse();

        /**
         * text of the current element, gathered over all chunks
         */
        private final StringBuilder text = new StringBuilder();

        /*
         * (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int,
         * int)
         */
        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            text.append(ch, start, length);
            if (currentElement.equals("desc")) {
                String desc = text.toString();
                result.setDescription(desc);
            }
            else if (currentElement.equals("count")) {
                String count = text.toString();
                result.setCount(count);
            }
            else if (currentElement.equals("orderId")) {
                String orderId = text.toString();
                result.setOrderId(orderId);
            }
            else if (currentElement.equals("url")) {
                String url = text.toString();
                result.setUrl(url);
            }
        }

        /**
         * get result
         * 
         * @return uploadResponse
         */
        public UploadResponse getResult() {
            return this.result;
        }

        /*
         * (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#endDocument()
         */
        @Override
        public void endDocument() throws SAXException {
            /* end document here */
        }

        /*
         * (non-Javadoc)
         * @see
         * org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String
         * , java.lang.String, java.lang.String)
         */
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            // Resetting here stops text between elements from being stored under the element that
            // just closed.
            currentElement = "";
        }

        /*
         * (non-Javadoc)
         * @see org.xml.sax.helpers.DefaultHandler#startDocument()
         */
        @Override
        public void startDocument() throws SAXException {
            /* start document here */
        }

        /*
         * (non-Javadoc)
         * @see
         * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String
         * , java.lang.String, java.lang.String, org.xml.sax.Attributes)
         */
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            // Matching uses localName, not qName.
            currentElement = localName;
            text.setLength(0);
        }

    }
}
