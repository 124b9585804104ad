package com.quarilix.server.deploy.webservice.java;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;
import com.quarilix.objects.java6.JavaCompilerDefaults;
import com.quarilix.objects.java6.NdXmlSerializationSupport;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A wrapper class for the WSDL model.
 */
public class NdWsdlDefinitionModelImpl implements NdWsdlDefinitionModel {
    /** The XML Schema namespace URI */
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The WSDL namespace URI */
    public static final String XMLNS = "http://schemas.xmlsoap.org/wsdl/";

    /** The SOAP namespace URI */
    public static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

    /** The SOAP 1.2 namespace URI */
    public static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

    /** The SOAP HTTP transport URI */
    public static final String SOAP_HTTP = "http://schemas.xmlsoap.org/soap/http";

    /** schema name base value */
    public static final String DEFAULT_SCHEMA_NAME_BASE = "schema_";

    /** schema name suffix */
    public static final String SCHEMA_NAME_SUFFIX = ".xsd";

    /** The namespace prefix for the "tns" namespace */
    public static final String PREFIX_TNS = "tns";

    /** The namespace prefix for the XSD namespace. */
    public static final String PREFIX_XSD = "xsd";

    /** The namespace prefix for the SOAP namespace. */
    public static final String PREFIX_SOAP = "soap";

    /** The namespace prefix for the SOAP 1.2 namespace. */
    public static final String PREFIX_SOAP12 = "soap12";

    /** Base for generated namespace prefixes ("ns0", "ns1", etc...). */
    public static final String DEFAULT_PREFIX_BASE = "ns";

    /**
     * Maps namespace URI to prefix. The first prefix registered for a URI wins.
     */
    private Hashtable namespacePrefixes;

    /** mapping: key - schemaKey; value - Hashtable keyed by the element names */
    private Hashtable elementQNamesBySchema;

    /** mapping: key - schemaKey; value - target namespace */
    private Hashtable schemaNamespaces;

    /** mapping: key - schemaKey; value - schema attribute location in WSDL file */
    private Hashtable schemaFileNames;

    /** mapping: key - schema file name; value - schema target namespace */
    private Hashtable schemaFileNamespaces;

    /** collection qnames */
    private Vector collectionQNames;

    /** definition */
    private Definition definition;

    /** WSDL factory */
    private WSDLFactory wsdlFactory;

    /** extension registry */
    private ExtensionRegistry extensionRegistry;

    /**
     * Shared by all generated prefixes, so they run ns0, ns1, ... in order of first request.
     */
    private int prefixCounter = 0;

    /** schema file counter */
    private int schemaFileCounter = 0;

    private NdDefXmlClassProviderResource xmlClassProviderResource;

    /**
     * Must be set before makeTypes, which is the only place it is read here.
     */
    private boolean authorizationHeaderRequired;

    /**
     * key - schema key, that is, xmlclass.name
     * value = List of QNames that are associated with the xmlclass.name
     */
    private Hashtable typesBySchemaKey;

    /**
     * Builds an empty definition with xsd, soap or soap12, and the WSDL default namespace
     * declared. namespacePrefixes must exist before the first registerNamespace call, and the
     * extension registry is attached first so createExtension works on the same registry. Any
     * failure is rethrown as NdServerException.
     */
    public NdWsdlDefinitionModelImpl() throws NdServerException {
        try {
            this.wsdlFactory = WSDLFactory.newInstance();
            this.definition = wsdlFactory.newDefinition();
            this.extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
            this.definition.setExtensionRegistry(extensionRegistry);
            this.namespacePrefixes = new Hashtable();

            registerNamespace(PREFIX_XSD, XSD);
            
            // Make SOAP the default binding type, unless SOAP_12 is specified
            String type = NdSystemProperties.getSystemProperty("RMA_SOAP_BINDING_TYPE");
            if (type != null && type.equals(SOAP12)) {
                registerNamespace(PREFIX_SOAP12, SOAP12);
            } else {
                registerNamespace(PREFIX_SOAP, SOAP);
            }
            
            // register the default namespace
            registerNamespace(null, XMLNS);

            /* create schema list data structure */
            this.schemaNamespaces = new Hashtable();

            /* create schema file list data structure */
            this.schemaFileNames = new Hashtable();

            /* create element qname location data structure */
            this.elementQNamesBySchema = new Hashtable();

            /* create schema file name list data structure */
            this.schemaFileNamespaces = new Hashtable();

            /* create collection qname list data structure */
            this.collectionQNames = new Vector();
            
            this.typesBySchemaKey = new Hashtable();
        } catch (Exception e) {
            throw new NdServerException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAuthorizationHeaderRequired() {
        return authorizationHeaderRequired;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthorizationHeaderRequired(boolean authorizationHeaderRequired) {
        this.authorizationHeaderRequired = authorizationHeaderRequired;
    }

    /**
     * Creates a WSDL extension element.
     * @param parent the parent type class of the extension
     * @param elementType <code>QName</code> of the type of extension
     * @throws WSDLException WSDL exception
     * @return ExtensibilityElement
     */
    public ExtensibilityElement createExtension(Class parent, QName elementType) throws WSDLException {
        return extensionRegistry.createExtension(parent, elementType);
    }

    /**
     * @see NdWsdlDefinitionModel#setTargetNamespace(String)
     */
    public void setTargetNamespace(String targetNamespace) {
        // The "tns" binding goes straight onto the definition and is not recorded in
        // namespacePrefixes, so getSchemaPrefix for the same URI still allocates an nsN prefix.
        definition.addNamespace(PREFIX_TNS, targetNamespace);
        definition.setTargetNamespace(targetNamespace);
    }

    /**
     * Returns the definition.
     * @return definition
     */
    public Definition getDefinition() {
        return this.definition;
    }

    /**
     * @see NdWsdlDefinitionModel#numSchemas()
     */
    public int numSchemas() {
        return schemaNamespaces.size();
    }

    /**
     * Writes a list of schema elements to a WSDL document.
     * @return types WSDL types
     * @throws ParserConfigurationException parser configuration exception
     */
    public Types makeTypes() throws ParserConfigurationException {
        // Builds up to two schema blocks, in this order. First, an Authorization element schema
        // when the header is required. Second, one schema holding all imports and any collection
        // complex types. When there are no imports, collection types get a schema of their own.
        // Import order follows Hashtable enumeration and is not stable.
        Types types = definition.createTypes();

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

        UnknownExtensibilityElement ext;
        Element authorizationElement;

        if (authorizationHeaderRequired) {
            Element schema = document.createElementNS(XSD, "schema");//$NON-NLS-1$
            schema.setPrefix("xsd");
            schema.setAttribute("targetNamespace", definition.getTargetNamespace());
            schema.setAttribute("xmlns", definition.getTargetNamespace());

            authorizationElement = document.createElementNS(XSD, "element");
            authorizationElement.setPrefix("xsd");
            authorizationElement.setAttribute("name", "Authorization");
            authorizationElement.setAttribute("type", "xsd:string");
            schema.appendChild(authorizationElement);

            ext = new UnknownExtensibilityElement();
            ext.setElement(schema);
            ext.setElementType(new QName(XSD, "element", PREFIX_XSD));
            types.addExtensibilityElement(ext);
        }

        Element schemaImports = null;

        // The import schema is built only when at least one keyed schema has a namespace. Schemas
        // registered by file alone do not trigger it.
        if (numSchemas() != 0) {
            schemaImports = document.createElementNS(XSD, "schema");//$NON-NLS-1$
            schemaImports.setPrefix("xsd");
            // Declaring XSD as the default namespace makes the unprefixed import children
            // serialize as XSD elements.
            schemaImports.setAttribute("xmlns", XSD);

            Enumeration elements = schemaNamespaces.keys();
            if (elements != null) {
                while (elements.hasMoreElements()) {
                    Element schemaImport = document.createElement("import");//$NON-NLS-1$

                    schemaImports.appendChild(schemaImport);

                    String schemaKey = (String) elements.nextElement();
                    String namespace = (String) schemaNamespaces.get(schemaKey);
                    String fileName = getSchemaName(schemaKey);

                    schemaImport.setAttribute("namespace", namespace);//$NON-NLS-1$
                    schemaImport.setAttribute("schemaLocation", fileName);//$NON-NLS-1$
                }
            }

            elements = schemaFileNamespaces.keys();
            if (elements != null) {
                while (elements.hasMoreElements()) {
                    Element schemaImport = document.createElement("import");//$NON-NLS-1$

                    schemaImports.appendChild(schemaImport);

                    String schemaKey = (String) elements.nextElement();
                    String namespace = (String) schemaFileNamespaces.get(schemaKey);

                    schemaImport.setAttribute("namespace", namespace);//$NON-NLS-1$
                    // File-registered schemas are referenced by the trailing ".xsd" part of their
                    // path, not the full path.
                    schemaImport.setAttribute("schemaLocation", getFilePart(schemaKey));//$NON-NLS-1$
                }
            }

            ext = new UnknownExtensibilityElement();
            ext.setElement(schemaImports);
            ext.setElementType(new QName(XSD, "element", PREFIX_XSD));
            types.addExtensibilityElement(ext);
        }

        if (!collectionQNames.isEmpty()) {
            Element schema = null;
            if (schemaImports != null) {
                schema = schemaImports;
            } else {
                schema = document.createElementNS(XSD, "schema");//$NON-NLS-1$
                schema.setPrefix("xsd");
                schema.setAttribute("xmlns", XSD);

                ext = new UnknownExtensibilityElement();
                ext.setElement(schema);
                ext.setElementType(new QName(XSD, "element", PREFIX_XSD));
                types.addExtensibilityElement(ext);
            }

            // When the import schema is reused, this also gives it the WSDL target namespace.
            schema.setAttribute("targetNamespace", definition.getTargetNamespace());

            for (int i = 0; i < collectionQNames.size(); i++) {
                NdWsdlDefinitionModelGeneratorImpl.NdCollectionQName collectionQName = (NdWsdlDefinitionModelGeneratorImpl.NdCollectionQName) collectionQNames
                        .elementAt(i);

                Element complexType = document.createElementNS(XSD, "complexType");//$NON-NLS-1$
                complexType.setPrefix("xsd");
                complexType.setAttribute("name", collectionQName.getLocalPart());
                // "#all" blocks derivation from the generated collection type.
                complexType.setAttribute("final", "#all");
                schema.appendChild(complexType);

                Element sequence = document.createElementNS(XSD, "sequence");//$NON-NLS-1$
                sequence.setPrefix("xsd");
                complexType.appendChild(sequence);

                Element element = document.createElementNS(XSD, "element");//$NON-NLS-1$
                element.setPrefix("xsd");

                QName containedQName = collectionQName.getContainedQName();
                String localPart = containedQName.getLocalPart();
                // Every collection item element is named "item". The contained type supplies only
                // the type attribute.
                element.setAttribute("name", "item");

                // resolve (or register) the prefix of the contained type's namespace
                String prefix = getSchemaPrefix(containedQName.getNamespaceURI());
                element.setAttribute("type", prefix + ":" + localPart);
                element.setAttribute("nillable", "true");
                element.setAttribute("minOccurs", "0");
                element.setAttribute("maxOccurs", "unbounded");
                sequence.appendChild(element);
            }
        }

        return types;
    }

    /**
     * Given a string, return the last part of the string that ends with ".xsd" The
     * parts must include the ".xsd".
     * @param schemaName schema name
     * @return a string that ends with .xsd. Otherwise, null if none.
     */
    public String getFilePart(String schemaName) {
        // Scans back from the first ".xsd", matched case-insensitively, while the characters are
        // Java identifier parts. The original case is kept. "out/Loan.XSD" gives "Loan.XSD",
        // "a/b-c.xsd" gives "c.xsd", and a name without ".xsd" gives null.
        String xsd = ".xsd"; //$NON-NLS-1$
        int xsdIndex = schemaName.toLowerCase().indexOf(xsd);
        if (xsdIndex < 0) {
            return null;
        }

        int start;
        for (start = xsdIndex - 1; start >= 0; start--) {
            if (!Character.isJavaIdentifierPart(schemaName.charAt(start))) {
                break;
            }
        }
        // The loop stops one character before the name, or at -1, so this steps onto its first
        // character.
        start++;

        return schemaName.substring(start, xsdIndex + xsd.length());
    }

    /**
     * @see NdWsdlDefinitionModel#getSchemaPrefix(String)
     */
    public String getSchemaPrefix(String namespace) {
        String prefix;
        // Known URIs keep their prefix. XSD is always "xsd" because the constructor registers it
        // first.
        if (namespacePrefixes.get(namespace) != null) {
            prefix = (String) namespacePrefixes.get(namespace);
        } else {
            prefix = DEFAULT_PREFIX_BASE + (prefixCounter++);
            registerNamespace(prefix, namespace);
        }

        return prefix;
    }

    /**
     * Inserts a namespace prefix mapping. This prefix is used when producing the WSDL
     * document. It is placed in the root <definition> element.
     * @param prefix namespace prefix
     * @param namespace namespace URI
     */
    public void registerNamespace(String prefix, String namespace) {
        // Registration is idempotent per URI. A second prefix for an already mapped namespace is
        // ignored.
        if (namespacePrefixes.get(namespace) == null) {
            if (prefix != null) {
                namespacePrefixes.put(namespace, prefix);
            }

            definition.addNamespace(prefix, namespace);
        }
    }

    /**
     * @see NdWsdlDefinitionModel#registerSchema(String, String, String)
     */
    @Override
    public void registerSchema(String schemaKey, String fileName, String targetNamespace) throws NdServerException {
        // A null key means an existing schema file on disk. Any other key means a generated
        // schema.
        if (schemaKey == null) {
            registerSchemaFile(fileName, targetNamespace);
        } else {
            registerSchemaEntry(schemaKey, fileName, targetNamespace);
        }
    }

    /**
     * Register a schema file.
     * @param fileName file name to which the generated schema is saved in the file
     * system
     * @param targetNamespace schema targetNamespace
     * @throws NdServerException server exception
     */
    private void registerSchemaFile(String fileName, String targetNamespace) throws NdServerException {
        // The file must exist when registered. The first namespace given for a file name wins.
        if (fileName == null || !(new File(fileName)).exists()) {
            throw new NdServerException(NdStrings.format1("SchemaFileNotFound", fileName));
        }

        if (schemaFileNamespaces.get(fileName) == null) {
            schemaFileNamespaces.put(fileName, targetNamespace);
        }
    }

    /**
     * Register a schema entry.
     * @param schemaKey key for a schema
     * @param fileName file name to which the generated schema is saved in the file
     * system
     * @param targetNamespace schema targetNamespace
     */
    private void registerSchemaEntry(String schemaKey, String fileName, String targetNamespace) {
        // The first non-null namespace wins. An entry registered only with a null namespace still
        // gets a file name, but numSchemas, getSchemaKeys and makeTypes do not see it.
        if (schemaNamespaces.get(schemaKey) == null && targetNamespace != null) {
            schemaNamespaces.put(schemaKey, targetNamespace);
        }

        if (schemaFileNames.get(schemaKey) == null) {
            schemaFileNames.put(schemaKey, makeSchemaFileName(fileName));
        }
    }

    /**
     * Generates a schema file name. If the file name is null, it is given a default
     * name. If the name is not null it looks for ".xsd" in the name. If needed it wrap
     * the file name into another file name.
     * @param fileName file name
     * @return a schema file name.
     */
    private String makeSchemaFileName(String fileName) {
        // A missing or non-".xsd" name gets a default such as "schema_0.xsd". The counter is
        // shared with collision suffixes.
        if (fileName == null || getFilePart(fileName) == null) {
            // make a default name;
            return DEFAULT_SCHEMA_NAME_BASE + nextSchemaFileIndex() + SCHEMA_NAME_SUFFIX;
        }

        fileName = getFilePart(fileName);

        if (schemaFileNames.size() == 0) {
            return fileName;
        }

        Enumeration elements = schemaFileNames.elements();
        if (elements != null) {
            while (elements.hasMoreElements()) {
                String temp = (String) elements.nextElement();
                if (fileName.equals(temp)) {
                    // The last four characters are ".xsd". On a clash "Loan.xsd" becomes, for
                    // example, "Loan_1.xsd". Only one pass is made over existing names.
                    String prefix = fileName.substring(0, fileName.length() - 4);
                    String suffix = fileName.substring(fileName.length() - 4);
                    fileName = prefix + "_" + nextSchemaFileIndex() + suffix;
                    break;
                }
            }
        }

        return fileName;
    }

    /**
     * Returns next schema file index.
     * @return next schema file index
     */
    private int nextSchemaFileIndex() {
        return schemaFileCounter++;
    }

    /**
     * Registers a collection qname.
     * @param qName qualified name
     * @return qualified name
     */
    public QName registerCollectionQName(QName qName) {
        // qName must be an NdCollectionQName, or the cast throws. Collections are deduplicated by
        // contained QName, and the earlier instance is returned, so callers should use the return
        // value.
        NdWsdlDefinitionModelGeneratorImpl.NdCollectionQName collectionQName 
            = (NdWsdlDefinitionModelGeneratorImpl.NdCollectionQName) qName;
        QName containedQName = collectionQName.getContainedQName();

        if (!collectionQNames.isEmpty()) {

            int size = collectionQNames.size();
            for (int i = 0; i < size; i++) {
                NdWsdlDefinitionModelGeneratorImpl.NdCollectionQName collQName = (NdWsdlDefinitionModelGeneratorImpl.NdCollectionQName) collectionQNames
                        .elementAt(i);
                QName other = collQName.getContainedQName();
                if (other.equals(containedQName)) {
                    return collQName;
                }
            }
        }

        collectionQNames.addElement(collectionQName);
        return collectionQName;
    }

    /**
     * Keeps insertion order and allows duplicates of the same QName under a key.
     */
    public void registerTypeWithSchemaKey(String schemaKey, QName qName) {
        List list = (List)typesBySchemaKey.get(schemaKey);
        if (list == null) {
            list = new ArrayList();
            typesBySchemaKey.put(schemaKey, list);
        }
        list.add(qName);
    }

    /**
     * @see NdWsdlDefinitionModel#getRegisteredType(String)
     */
    @Override
    public QName[] getRegisteredType(String schemaKey) {
        // Never returns null. An unknown key gives an empty array.
        QName[] outQNameArray = null;
        List list = (List)typesBySchemaKey.get(schemaKey);
        if (list == null) {
            outQNameArray = new QName[0];
        } else {
            outQNameArray = new QName[list.size()];
            list.toArray(outQNameArray);
        }
        return outQNameArray;
    }
    
    /**
     * Registers the qualified name of an element within a schema.
     * @param schemaKey schema key
     * @param schemaElementName schema element name
     * @param qName qualified name
     */
    public void registerElementQName(String schemaKey, String schemaElementName, QName qName) {
        // The first QName registered for an element name in a schema wins. These names are later
        // promoted to named complex types by getSchemaContent.
        Hashtable elementQNames = (Hashtable) elementQNamesBySchema.get(schemaKey);
        if (elementQNames == null) {
            elementQNames = new Hashtable();
            elementQNamesBySchema.put(schemaKey, elementQNames);
        }

        if (elementQNames.get(schemaElementName) == null) {
            elementQNames.put(schemaElementName, qName);
        }
    }

    /**
     * @see NdWsdlDefinitionModel#getSchemaKeys()
     */
    @Override
    public String[] getSchemaKeys() {
        // Returns null, not an empty array, when nothing is registered. Key order follows
        // Hashtable enumeration.
        if (schemaNamespaces.size() == 0) {
            return null;
        }

        String[] keys = new String[schemaNamespaces.size()];

        Enumeration elements = schemaNamespaces.keys();

        int i = 0;
        while (elements.hasMoreElements()) {
            keys[i] = (String) elements.nextElement();
            i++;
        }

        return keys;
    }

    /**
     * @see NdWsdlDefinitionModel#getSchemaNames()
     */
    @Override
    public String[] getSchemaNames() {
        // Returns null, not an empty array, when no schema file is registered.
        if (schemaFileNamespaces.size() == 0) {
            return null;
        }

        String[] schemaNames = new String[schemaFileNamespaces.size()];

        Enumeration elements = schemaFileNamespaces.keys();

        int i = 0;
        while (elements.hasMoreElements()) {
            schemaNames[i] = (String) elements.nextElement();
            i++;
        }

        return schemaNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSchemaContent(String schemaKey) throws NdServerException {
        InputSource inputSource = null;
        Document document = null;
        try {
            inputSource = openSchemaContent(schemaKey);
            if (inputSource == null) {
                inputSource = openSchemaFile(schemaKey);
            }
            document = NdXMLParserFactory.getDOMDocument(inputSource);

            // Every registered element name must be found in the parsed schema, or
            // promoteNamedComplexType throws a RuntimeException.
            Hashtable elementQNames = (Hashtable) elementQNamesBySchema.get(schemaKey);

            if (elementQNames != null) {
                Enumeration elements = elementQNames.elements();
                while (elements.hasMoreElements()) {
                    QName qName = (QName) elements.nextElement();
                    String localName = qName.getLocalPart();
                    promoteNamedComplexType(document, localName);
                }
            }

            return marshallDocument(document);
        } finally {
            /* close the input byte stream, if any */
            if (inputSource != null && inputSource.getByteStream() != null) {
                try {
                    inputSource.getByteStream().close();
                } catch (IOException e) {
                    throw new NdServerException(e);
                }
            }
        }
    }

    /**
     * Opens a schema content file
     * @param key schema key, that is, java class name
     * @return return schema content
     */
    private InputSource openSchemaContent(String key) {
        // Requires setXmlClassProviderResource to have been called. The string is encoded and
        // decoded with the platform default charset on both sides.
        String schemaContent = xmlClassProviderResource.getXmlSchemaContent(key);
        if (schemaContent == null) {
            return null;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(schemaContent.getBytes());
        return new InputSource(new InputStreamReader(stream));
    }

    /**
     * Opens a Schema file.
     * @param fileName schema file name
     * @return input source
     * @throws NdServerException server exception
     */
    private InputSource openSchemaFile(String fileName) throws NdServerException {
        File file = new File(fileName);

        try {
            return new InputSource(new InputStreamReader(new FileInputStream(file)));
        } catch (FileNotFoundException e) {
            throw new NdServerException(e);
        }
    }

    /**
     * Given an element name, this method promotes the element so that the element becomes a
     * complex type definition.
     * @param document document
     * @param elementName element name
     * @throws NdServerException server exception
     */
    private void promoteNamedComplexType(Document document, String elementName) throws NdServerException {
        // Promotes the element. In this case, we would do the following.
        // 1. We must first remove the complexType from the element.
        // 2. Then we name the complexType that is now orphan.
        // 3. Finally we append the complexType to the xml schema document.
        // If no element is found, a root-level complexType with that name is used.
        String element = "element"; //$NON-NLS-1$
        // Steps: find the first xsd:element with this name in document order, which may be nested.
        // Failing that, use a named xsd:complexType. Then make the complex type a named root-level
        // child of the schema.
        String name = "name"; //$NON-NLS-1$
        String type = "type"; //$NON-NLS-1$
        String tns = "tns"; //$NON-NLS-1$
        String complexType = "complexType"; //$NON-NLS-1$
        String schemaNS = XSD;

        Element documentElement = document.getDocumentElement();

        Element candidate = null;
        Element target = null;

        NodeList elementNodes = document.getElementsByTagNameNS(schemaNS, element);

        int numNodes = elementNodes.getLength();
        for (int i = 0; i < numNodes; i++) {
            Element node = (Element) elementNodes.item(i);
            String nameAttr = node.getAttribute(name);
            if (elementName.equals(nameAttr)) {
                candidate = node;
                break;
            }
        }

        /* the named complexType is at the root level */
        if (candidate == null) {
            NodeList complexTypeNodes = document.getElementsByTagNameNS(schemaNS, complexType); //$NON-NLS-1$
            numNodes = complexTypeNodes.getLength();
            for (int i = 0; i < numNodes; i++) {
                Element node = (Element) complexTypeNodes.item(i);
                String nameAttr = node.getAttribute(name);
                if (elementName.equals(nameAttr)) {
                    candidate = node;
                    // A named complexType is its own target. Appending it again below only moves
                    // it to the end of the root.
                    target = node;
                    break;
                }
            }
        }

        if (candidate == null) {
            throw new RuntimeException("did not find the element named as " + elementName);
        }

        if (target == null) {
            /*
             * search for the complexType sub-element, detach it and make the element
             * refer to it as a type
             */
            NodeList elementChilds = candidate.getChildNodes();
            if (elementChilds == null) {
                // getChildNodes on a DOM Element returns a list, so this branch is not reached
                // through the shown calls.
                throw new RuntimeException("Invalid element");
            }

            numNodes = elementChilds.getLength();
            for (int i = 0; i < numNodes; i++) {
                Node node = elementChilds.item(i);

                int type1 = node.getNodeType();
                if (type1 == Node.ELEMENT_NODE) {
                    String localName = node.getLocalName();
                    String namespaceURI = node.getNamespaceURI();
                    // Only a direct xsd:complexType child is moved. An element with no inline
                    // complex type ends in the exception below.
                    if (complexType.equals(localName) && schemaNS.equals(namespaceURI)) {
                        target = (Element) node;
                        candidate.removeChild(node);
                        // The reference resolves only if the schema document binds the "tns"
                        // prefix to its target namespace.
                        candidate.setAttribute(type, tns + ":" + elementName);
                        break;
                    }
                }
            }
        }

        if (target == null) {
            throw new RuntimeException("The element is not a complex type");
        }

        // Appending an attached node moves it, so the complex type ends up once, as the last child
        // of the root.
        target.setAttribute(name, elementName);

        // Third, append
        documentElement.appendChild(target);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWSDLContent() throws NdServerException {
        return marshallDefinition(definition, wsdlFactory);
    }

    /**
     * @return the xmlClassProviderResource
     */
    public NdDefXmlClassProviderResource getXmlClassProviderResource() {
        return xmlClassProviderResource;
    }

    /**
     * @param xmlClassProviderResource the xmlClassProviderResource to set.
     */
    public void setXmlClassProviderResource(NdDefXmlClassProviderResource xmlClassProviderResource) {
        this.xmlClassProviderResource = xmlClassProviderResource;
    }

    /**
     * @see NdWsdlDefinitionModel#getSchemaName(String)
     */
    @Override
    public String getSchemaName(String schemaKey) {
        return (String) schemaFileNames.get(schemaKey);
    }

    /**
     * Builds a document string from a definition instance (model).
     * @param defn document definition
     * @param wf WSDL factory
     * @throws NdServerException server exception
     * @return document as a string
     */
    protected String marshallDefinition(Definition defn, WSDLFactory wf) throws NdServerException {
        WSDLWriter wsdlWriter = null;
        // Errors from the WSDL writer are rethrown as NdServerException. Serialization itself is
        // shared with getSchemaContent through marshallDocument.
        wsdlWriter = wf.newWSDLWriter();

        try {
            Document document = wsdlWriter.getDocument(defn);
            return marshallDocument(document);
        } catch (WSDLException e) {
            throw new NdServerException(e);
        }
    }

    /**
     * Builds a document string from a document instance.
     * @param document document to transform into a string
     * @throws NdServerException server exception
     * @return document as a string
     */
    public String marshallDocument(Document document) throws NdServerException {
        NdXmlSerializationSupport serializer = JavaCompilerDefaults.getXmlSerializationSupport();

        try {
            return serializer.writeToString(document, true);
        } catch (IOException e) {
            throw new NdServerException(e);
        }
    }

    /**
     * @see NdWsdlDefinitionModel#findSchemaKey(String, String)
     */
    @Override
    public String findSchemaKey(String namespace, String name) throws NdServerException {

        try {
            // Resource lookup failures are rethrown as NdServerException. It requires the provider
            // resource to be set.
            return xmlClassProviderResource.findXmlSchemaKey(namespace, name);
        } catch (NdResourceException e) {
            throw new NdServerException(e);
        }
    }
}
