/*
 * Handles a SOAP request payload. The payload is first copied into a DOM document with secure
 * processing turned on. The document is then passed, along with the namespace, to the inherited
 * invoke method. The answer comes back as a response document whose wrapper is the request
 * wrapper's name plus "Response", in the request's namespace, holding the result renamed to
 * "return". That document is serialized to a string and returned as a StreamSource. A nested SAX
 * helper re-parses an XML string through a filter that drops namespace URIs and "xmlns" attributes
 * from elements other than the response wrapper and "return".
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.objects.java6.JavaCompilerDefaults;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.deploy.webservice.NdLightWeightWebService;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class NdWebServiceProvider extends NdLightWeightWebService {

	public NdWebServiceProvider(NdServerConfig serverConfig)
			throws NdLocalServerException {

		super(serverConfig);

	}

	/**
	 * Only transformer and parser configuration errors are converted to NdServerException here.
	 * Runtime failures from invoke or format pass through unchanged.
	 */
	public Source processSOAPPayload(Source envelopeSource, String ns)
			throws NdServerException {
		Document requestDoc = null;
		DOMResult res = new DOMResult();

		try {

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// keep DTDs and external entities in the payload from being resolved
			transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

			Transformer trans = transformerFactory.newTransformer();

			// Transforming into an empty DOMResult creates a new Document, which is why getNode is
			// cast to Document.
			trans.transform(envelopeSource, res);

			requestDoc = (Document) res.getNode();

			Element result = invoke(requestDoc, ns);

			Element requestElement = requestDoc.getDocumentElement();

			String wrapperName = getWrapperName(requestElement);

			return buildResponseSource(wrapperName, requestElement
					.getNamespaceURI(), result);
		}

		catch (TransformerException ex) {
			throw new NdServerException(ex);
		} catch (TransformerFactoryConfigurationError ex) {
			throw new NdServerException(ex);
		} catch (ParserConfigurationException ex) {
			throw new NdServerException(ex);
		}

	}

	private Source buildResponseSource(String wrapperName, String namespace,
			Element result) throws ParserConfigurationException,
			NdServerException {
		Document doc = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();

		// Uses the fixed prefix "ns" when the request has a namespace. For example, wrapper "calc"
		// gives "ns:calcResponse" in the request's namespace, or "calcResponse" without one.
		Element responseWrapper = doc.createElementNS(namespace,
				(namespace == null || namespace.length() == 0 ? "" : "ns:")
				+ wrapperName + "Response");

		doc.appendChild(responseWrapper);

		if (result != null) {
			// adoptNode moves the result into the new document, which must happen before
			// appendChild because DOM forbids appending a node owned by another document. Renaming
			// with a null namespace makes it an unqualified "return", whatever name the mapper
			// gave it.
			result = (Element) doc.adoptNode(result);

			result = (Element) doc.renameNode(result, null, "return");

			responseWrapper.appendChild(result);
		}

		// The response is serialized and re-read as a StreamSource, so callers receive text rather
		// than the live DOM.
		String out = format(doc);

		return new StreamSource(new StringReader(out));

	}

	protected String format(Document doc) {
		try {
			return JavaCompilerDefaults.getInstance().writeToString(doc, false);
		} catch (RuntimeException e) {
			throw e;
		} catch (IOException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}

	/**
	 * One reader and one handler are reused by every transform2 call. Each call resets the
	 * handler's result and the reader's content handler, so calls on one instance must not
	 * overlap.
	 */
	private static final class XmlStringTransformer {

		private XMLReader reader;

		private TransformerHandler handler;

		public XmlStringTransformer() throws NdServerException {
			try {
				SAXTransformerFactory transformerFactory = (SAXTransformerFactory) SAXTransformerFactory
						.newInstance();
				handler = transformerFactory.newTransformerHandler();
				try {
					// If the default reader cannot be created, a named parser class is tried next.
					// If that also fails, the first exception is rethrown.
					reader = XMLReaderFactory.createXMLReader();
				} catch (SAXException e1) {
					try {
						reader = XMLReaderFactory
								.createXMLReader("com.sun.org.apache.xerces.internal.parsers.SAXParser");
					} catch (SAXException e2) {

						// NB: at least we tried; throw the original exception.
						throw e1;
					}
				}
				// With namespace processing off, xmlns declarations arrive as ordinary attributes
				// and element names arrive as raw qualified names, which is what
				// NamespaceStrippingFilter matches against.
				reader.setFeature("http://xml.org/sax/features/namespaces",
						false);
				reader.setFeature(
						"http://xml.org/sax/features/namespace-prefixes", false);
			} catch (TransformerConfigurationException e) {
				throw new NdServerException(e);
			} catch (SAXException e) {
				throw new NdServerException(e);
			}
		}

		/**
		 * Parses the input through reader, filter and handler into a byte buffer. The bytes are
		 * decoded with the platform default charset.
		 */
		public String transform2(final String from) throws NdServerException {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult to = new StreamResult(baos);
			handler.setResult(to);
			NamespaceStrippingFilter prefixReWriter = new NamespaceStrippingFilter();

			prefixReWriter.setContentHandler(handler);
			prefixReWriter.setParent(reader);
			reader.setContentHandler(prefixReWriter);
			StringReader fromReader = new StringReader(from);
			try {
				reader.parse(new InputSource(fromReader));
			} catch (IOException e) {
				throw new NdServerException(e);
			} catch (SAXException e) {
				throw new NdServerException(e);
			} finally {
				fromReader.close();
			}

			byte[] out = baos.toByteArray();
			return new String(out);

		}

	}

	/**
	 * Namespace stripping filter
	 * 
	 * Elements whose qualified name ends neither in "Response" nor in "return"
	 * lose their namespace URI and their "xmlns" attribute; those two are
	 * passed on unchanged.
	 */

	private static final class NamespaceStrippingFilter extends XMLFilterImpl {

		@Override
		public void startElement(String namespaceURI, String lName,
				String qName, Attributes attrs) throws SAXException {

			// Matches on the suffix of the qualified name. For example "ns:calcResponse" and
			// "return" keep their namespace, while "ns:item" gets an empty namespace URI and loses
			// its xmlns attribute.
			if (qName.endsWith("Response") || qName.endsWith("return"))
				super.startElement(namespaceURI, lName, qName, attrs);
			else
				super.startElement("", lName, qName, stripXmlnsAttributes(attrs));

		}

		private Attributes stripXmlnsAttributes(Attributes attrs)
				throws SAXException {

			String XMLNS = "xmlns";

			AttributesImpl attrs2 = new AttributesImpl();

			for (int i = 0; i < attrs.getLength(); i++) {
				String aURI = attrs.getURI(i);
				String aLName = attrs.getLocalName(i);
				String aName = attrs.getQName(i);
				String aType = attrs.getType(i);
				String aValue = attrs.getValue(i);

				// Only an attribute named exactly "xmlns" is removed; a prefixed declaration such
				// as "xmlns:ns" is kept.
				if (!aName.equals(XMLNS)) {
					attrs2.addAttribute(aURI, aLName, aName, aType, aValue);
				}
			}

			return attrs2;
		}

	}

}
