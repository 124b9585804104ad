/*
 * Parses an InputSource into a namespace-aware DOM Document with a fresh default JAXP builder per
 * call, and turns every configuration, parse or I/O failure into an unchecked wrapped exception.
 */
package com.quarilix.util.xml;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML into namespace-aware DOM documents.
 */
public class NdXMLParserFactory {

    public static Document getDOMDocument(InputSource source) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without this, nodes keep prefixed names and getNamespaceURI() returns null.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }
}
