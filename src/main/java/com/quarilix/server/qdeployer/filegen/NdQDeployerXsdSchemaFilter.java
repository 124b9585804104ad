/*
 * Rewrites the text of one XML Schema by streaming it through a SAX pipeline: the parser feeds
 * SchemaRewriteFilter, which feeds an identity TransformerHandler that serializes into an
 * in-memory buffer. For each import element, the schemaLocation is reduced to a bare file name,
 * looked up and registered in the WSDL model, and replaced by the name the model holds for that
 * schema; each such mapping is recorded in resolvedSchemas. For each schema element, a
 * targetNamespace attribute is required and xmlns:tns is added when absent. The reader and
 * transformer handler are created once and rebound on every filterSchemaText call, which also
 * resets resolvedSchemas.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class NdQDeployerXsdSchemaFilter
{
    //=====================================================================
    // Constants
    //=====================================================================

    static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
    static final String NAMESPACE_ATTR       = "namespace";

    //=====================================================================
    // Private data
    //=====================================================================

    private TransformerHandler     transformerHandler;
    private XMLReader              xmlReader;
    /**
     * Maps each imported schema's model key to the schema name written into its schemaLocation;
     * replaced at the start of every filter run, and null until the first run.
     */
    private Hashtable              resolvedSchemas;
    private NdWsdlDefinitionModel  wsdlModel;
    private String                 schemaId;

    //====================================================================
    // Constructor
    //====================================================================

    public NdQDeployerXsdSchemaFilter(NdWsdlDefinitionModel model, String schemaId)
                                                    throws NdServerException {

        try {
            // The cast assumes the platform factory supports SAX transformation; if it does not, a
            // ClassCastException escapes, since only the two caught types are wrapped.
            SAXTransformerFactory tf =
                (SAXTransformerFactory)TransformerFactory.newInstance();
            transformerHandler = tf.newTransformerHandler();
    
            xmlReader = XMLReaderFactory.createXMLReader();
            // Namespace processing supplies the local names the filter matches on, and
            // namespace-prefixes makes xmlns declarations appear as attributes, which lets
            // rewriteSchemaAttributes see an existing xmlns:tns.
            xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            // do not resolve external entities from the schema text
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
            this.wsdlModel = model;
            this.schemaId  = schemaId;

        } catch (TransformerConfigurationException tce) {

            // The configuration exception is kept as the cause, while the SAX case below passes on
            // only its message.
            throw new NdServerException(tce);

        } catch (SAXException se) {

            throw new NdServerException(se.getMessage());

	}
    }

    //=====================================================================
    // Package private methods
    //=====================================================================

    String stripPath(String fname) {
        // Keeps the text after the last separator, preferring forward slashes: "a/b/c.xsd" gives
        // "c.xsd", "C:\x\y.xsd" gives "y.xsd", "a\b/c.xsd" gives "c.xsd", and "dir/" gives an
        // empty string. A name with no separator is returned unchanged.
        String stripped = fname;
        int sep = fname.lastIndexOf("/");
        if (sep < 0 )
            sep = fname.lastIndexOf("\\");
        if (sep >= 0)
            stripped = fname.substring(sep + 1);
        return stripped;
    }

    //=====================================================================
    // Public methods
    //=====================================================================

    public Hashtable getResolvedSchemas() {
        // Returns the live table from the most recent filter run, so read it after
        // filterSchemaText has returned.
        return resolvedSchemas;
    }

    public String getFilteredSchemaText() throws NdServerException {
        // Loads the stored text for this filter's schemaId from the model and filters it.
        String text = wsdlModel.getSchemaContent(schemaId);
        return filterSchemaText(text);
    }

    public String filterSchemaText(String contents) throws NdServerException {

        resolvedSchemas = new Hashtable();

        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
    
        StreamResult result = new StreamResult(outBuf);
        // The same handler is reused, so its output target must be rebound to a fresh buffer
        // before each parse.
        transformerHandler.setResult(result);
            
        SchemaRewriteFilter filter = new SchemaRewriteFilter();
        filter.setContentHandler(transformerHandler);
            
        // Wires the chain reader to filter to transformer; the filter forwards rewritten events to
        // the handler, which writes them to outBuf.
        filter.setParent(xmlReader);
        xmlReader.setContentHandler(filter);
    
        /* parse schema */
        StringReader sRead = new StringReader(contents);
        try {
            xmlReader.parse(new InputSource(sRead));
        } catch(IOException ex) {
            /* this can never happen since we're running straight from 
             * memory 
             */
            throw new NdServerException(ex);
        } catch(SAXException sex) {
            // SAX errors, including model failures wrapped in startElement and the
            // missing-targetNamespace error, surface here with their message only.
            throw new NdInvalidWebServiceSchemaException(sex.getMessage());
        } finally {
            sRead.close();
        }
    
        byte[] rawOut = outBuf.toByteArray();
        // Decodes the output as UTF-8, the transformer's default output encoding.
        String rs = new String(rawOut, StandardCharsets.UTF_8);
        return rs;
    }

    //=====================================================================
    // Private helpers
    //=====================================================================

    private class SchemaRewriteFilter extends XMLFilterImpl {

        public void startElement(String uri, 
                                  String localName, 
                                  String qName, 
                                  Attributes atts) throws SAXException {
    
            Attributes rewAtts = atts;
    
            // Matches any element whose local name is exactly "import", whatever its namespace,
            // while the schema check below ignores case.
            if (localName.equals("import")) {
                try {
                    rewAtts = rewriteImportAttributes(atts);
                } catch(NdServerException qdex) {
                    // startElement may only throw SAXException, so model errors are wrapped here
                    // and unwrapped into a server exception by filterSchemaText.
                    throw new SAXException(qdex);
                }
            } else if (localName.equalsIgnoreCase("schema")) {
                rewAtts = rewriteSchemaAttributes(atts);
            }
    
            super.startElement(uri, localName, qName, rewAtts);
        }
    
        private Attributes rewriteSchemaAttributes(Attributes atts) 
                                                     throws SAXException {
            // Copies every attribute unchanged while noting whether targetNamespace (matched by
            // local name, ignoring case) and xmlns:tns (matched exactly by qualified name) are
            // present.
            boolean hasTargetNamespace = false;
            boolean hasTnsPrefix = false;
    
            String targetNamespaceName = null;
            String attributeFormDefaultName = "attributeformdefault";
            String elementFormDefaultName = 
                "elementformdefault";
            String targetNamespaceAttributeName = "targetNamespace";
            String tnsPrefixAttributeName = 
                "xmlns:tns";
    
            AttributesImpl newAtts = new AttributesImpl();
            int numAtts = atts.getLength();
            for (int i = 0; i < numAtts; i++) {
                String uri = atts.getURI(i);
                String localName = atts.getLocalName(i);
                String qName = atts.getQName(i);
                String type = atts.getType(i);
                String value = atts.getValue(i);
    
                if (localName.equalsIgnoreCase(targetNamespaceAttributeName)) {
                    hasTargetNamespace = true;
                    targetNamespaceName = localName;
                }
    
                if (qName.equals(tnsPrefixAttributeName)) {
                    hasTnsPrefix = true;
                }
                
                newAtts.addAttribute(uri, localName, qName, type, value);
            }
    
            // Without a target namespace the schema is rejected; the message uses the local part
            // of the first type registered for this schema, or an empty string when none is
            // registered, together with the schema's name.
            if (!hasTargetNamespace) {
                String schemaName = wsdlModel.getSchemaName(schemaId);
                QName[] types = wsdlModel.getRegisteredType(schemaId);
                String rootElemName = "";
                if (types != null && types.length != 0) {
                    rootElemName = types[0].getLocalPart();
                }
                throw new SAXException(
                    NdStrings.formatTwo(
                        "NoTargetNamespace", rootElemName, schemaName));
            }
    
            if (!hasTnsPrefix) {
                // Looks the namespace value back up in the copied attributes by the name recorded
                // in the loop, then declares it under the tns prefix, so a schema with
                // targetNamespace="urn:x" and no tns prefix gains xmlns:tns="urn:x".
                String targetNsUri = newAtts.getValue(targetNamespaceName);
                newAtts.addAttribute("", "", tnsPrefixAttributeName, "CDATA", 
                    targetNsUri);
            }
    
            return newAtts;
        }
        
        private SchemaRef resolveImport(Attributes atts) 
                                           throws SAXException, 
                                                  NdServerException {
        
            // Attributes that are absent stay null; only a present schemaLocation is stripped of
            // its directory part.
            String schemaLocation = null;
            String namespace = null;
            for (int i = 0; i < atts.getLength(); i++) {
                String localName = atts.getLocalName(i);
                if (localName.equalsIgnoreCase(SCHEMA_LOCATION_ATTR)) {
                    schemaLocation = stripPath(atts.getValue(i));
                } else if (localName.equalsIgnoreCase(NAMESPACE_ATTR)) {
                    namespace = atts.getValue(i);
                }
            }
    
            // Check in the relationship and store the imported file in the model.
            String refSchemaId = wsdlModel.findSchemaKey
                (schemaLocation, namespace);
            wsdlModel.registerSchema
                (refSchemaId, schemaLocation, namespace);
            
            // Now that the schema has been added, use its original name.
            String refSchemaName = wsdlModel.getSchemaName(refSchemaId);
            
            return new SchemaRef(refSchemaId, namespace, refSchemaName);
        }
    
        private Attributes rewriteImportAttributes(Attributes atts) 
                                           throws SAXException, 
                                                  NdServerException {
        
            // Resolving first registers the imported schema in the model, so its model name is
            // known before the attributes are copied.
            SchemaRef ref = resolveImport(atts);
    
            AttributesImpl newAtts = new AttributesImpl();
    
            for (int i = 0; i < atts.getLength(); i++) {
                String uri = atts.getURI(i);
                String localName = atts.getLocalName(i);
                String qName = atts.getQName(i);
                String type = atts.getType(i);
                String value = atts.getValue(i);
    
                // Only schemaLocation is replaced, so an import of "../common/types.xsd" is
                // written out with the model's name for that schema; namespace and any other
                // attributes are kept.
                if (localName.equalsIgnoreCase(SCHEMA_LOCATION_ATTR)) {
                    value = ref.schemaName;
                }
    
                newAtts.addAttribute(uri, localName, qName, type, value);
            }
            
            // Hashtable rejects null keys and values, so a null key or name from the model ends
            // the parse with a NullPointerException; a repeated import of the same key overwrites
            // the earlier entry.
            resolvedSchemas.put(ref.key, ref.schemaName);
    
            return newAtts;
        }
    } // endclass SchemaRewriteFilter

    /**
     * Carries the model key, namespace and model name of one resolved import from resolveImport to
     * rewriteImportAttributes.
     */
    private class SchemaRef {
        String  key;
        String  schemaName;
        String  namespace;
    
        SchemaRef (String schemaKey, String namespaceVal, String schemaName) {
            this.key = schemaKey;
            this.namespace  = namespaceVal;
            this.schemaName = schemaName;
        }
    
        SchemaRef (String ns, String uri) {
            this(null, ns, uri);
        }
    
        SchemaRef (String key) {
            this(key, null, null);
        }
    } // endclass SchemaRef
}
