/*
 * Feeds SOAP body payloads to a provider subclass whose invokeService echoes its arguments, and
 * checks the response wrapper built by processSOAPPayload. call turns the payload text into a
 * StreamSource and runs it with the service name "Pricing". It then writes the returned Source out
 * with an identity transformer and parses it again namespace-aware, so local names and namespaces
 * can be checked. The tests show that the payload's root element names the entry point and its
 * child elements become the arguments, and that the wrapper is named after the entry point plus
 * "Response" in the payload's namespace.
 */
package com.quarilix.server.deploy.webservice.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdClassLoadingContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Behind the licence check: the SOAP payload handling of NdWebServiceProvider and NdLightWeightWebService on a
 * provider whose server was never configured (it has no services), so its invocation is the test's.
 */
class NdWebServiceProviderTest
{
    /**
     * The provider is built with a null configuration and overrides configure and invokeService,
     * so every call lands in the echo below.
     */
    static class EchoProvider extends NdWebServiceProvider
    {
        EchoProvider() throws NdLocalServerException
        {
            super(null);
        }

        /**
         * Empty, so nothing is set up from the null configuration given to the constructor.
         */
        @Override
        protected void configure(NdServerConfig serverConfig)
        {
        }

        /** Answers &lt;total&gt;service.entryPoint(argument texts)&lt;/total&gt;, or nothing for entry point "log". */
        @Override
        public Object invokeService(String service, String entryPoint, String clientContextId, Object[] args, NdClassLoadingContext context)
        {
            // The null result is what the void test relies on to get a wrapper with no children.
            if (entryPoint.equals("log"))
                return null;
            // The result is created from the first argument's document, so every echoed payload
            // needs at least one child element.
            Element total = ((Element) args[0]).getOwnerDocument().createElement("total");
            // For service Pricing, entry point subtotal and arguments 3 and 2.5, the text becomes
            // "Pricing.subtotal(3,2.5)".
            total.setTextContent(service + "." + entryPoint + "(" + Arrays.stream(args)
                .map(a -> ((Element) a).getTextContent()).collect(Collectors.joining(",")) + ")");
            return total;
        }
    }

    static Element call(String payload) throws Exception
    {
        Source response = new EchoProvider().processSOAPPayload(new StreamSource(new StringReader(payload)), "Pricing");
        StringWriter out = new StringWriter();
        // A transformer with no stylesheet copies the Source unchanged into text, whatever kind of
        // Source the provider returns.
        TransformerFactory.newInstance().newTransformer().transform(response, new StreamResult(out));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the parsed nodes have no local name or namespace URI, and
        // the assertions on both would fail.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(out.toString()))).getDocumentElement();
    }

    @Test
    void wrapperNamesTheEntryPointAndChildrenAreTheArguments() throws Exception
    {
        // The whitespace between the children does not become an argument; the expected text lists
        // only the two element values.
        Element response = call("<p:subtotal xmlns:p='urn:pricing'> <quantity>3</quantity> <unitPrice>2.5</unitPrice> </p:subtotal>");
        assertEquals("subtotalResponse", response.getLocalName());
        assertEquals("urn:pricing", response.getNamespaceURI());
        Element result = (Element) response.getFirstChild();
        assertEquals("return", result.getLocalName());
        // The return element is unqualified, unlike the wrapper, which is in the payload's
        // namespace.
        assertNull(result.getNamespaceURI());
        assertEquals("Pricing.subtotal(3,2.5)", result.getTextContent());
        // Nothing follows the wrapper in the response.
        assertNull(response.getNextSibling());
    }

    @Test
    void payloadWithoutNamespaceGetsAnUnprefixedWrapper() throws Exception
    {
        Element response = call("<subtotal><quantity>3</quantity></subtotal>");
        // With no namespace the wrapper has no prefix, so its tag name is the plain name.
        assertEquals("subtotalResponse", response.getTagName());
        assertNull(response.getNamespaceURI());
        assertEquals("Pricing.subtotal(3)", response.getFirstChild().getTextContent());
    }

    @Test
    void voidEntryPointGivesAnEmptyResponseWrapper() throws Exception
    {
        Element response = call("<p:log xmlns:p='urn:pricing'><text>x</text></p:log>");
        assertEquals("logResponse", response.getLocalName());
        // A null result gives no child at all, not even an empty return element.
        assertNull(response.getFirstChild());
    }
}
