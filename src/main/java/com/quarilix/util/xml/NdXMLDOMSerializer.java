/*
 * Serializes a DOM element subtree as XML text to a writer the caller supplies. It uses a JAXP
 * identity Transformer with the XML declaration left out and indentation chosen at construction,
 * and reports transform failures as IOException.
 */
package com.quarilix.util.xml;

import com.quarilix.util.NdWrappedIOException;

import java.io.IOException;
import java.io.Writer;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;

/**
 * Writes DOM nodes as XML text, without an XML declaration.
 */
public class NdXMLDOMSerializer {

    private final Writer writer;
    private final boolean indent;

    public NdXMLDOMSerializer(Writer writer, boolean indent) {
        this.writer = writer;
        this.indent = indent;
    }

    /** Writes the element with its attributes and content. */
    public void writeElementNode(Element element) throws IOException {
        try {
            // A new factory and identity transformer on every call, so calls share no transformer
            // state.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            transformer.transform(new DOMSource(element), new StreamResult(writer));
        } catch (TransformerException e) {
            // Callers then handle only IOException; the TransformerException stays reachable
            // through the wrapper.
            throw new NdWrappedIOException(e);
        }
        // Pushes buffered text through on every call; this class never closes the writer, which
        // the caller owns.
        writer.flush();
    }
}
