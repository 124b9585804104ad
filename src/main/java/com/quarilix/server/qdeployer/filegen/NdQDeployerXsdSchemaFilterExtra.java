package com.quarilix.server.qdeployer.filegen;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Stack;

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

/**
 * XML Schema Def transformer.
 * Emulates, for simple schemas, a special case of an XSL transformation by running
 * the schema text through chains of SAX filters.
 */
public class NdQDeployerXsdSchemaFilterExtra
{

    // Labels for matching
    //
    static String typeAttribute = "type";
    static String baseAttribute = "base";
    static String nameAttribute = "name";

    static String nonNegativeIntegerType = "nonnegativeinteger"; // compared in lower case

    static String integerType = "integer"; // softer match (for nillable handling)

    static final String nillableAttribute = "nillable";

    /**
     * Replacement for 'nonNegativeInteger'; the namespace prefix of the original value is kept.
     */
    static final String intType = "int";

    private SAXTransformerFactory transformerFactory;
    /**
     * One reader serves every pass; each new chain attaches itself to it when parsed.
     */
    private XMLReader xmlReader;

    // Maps namespace prefixes to namespace URIs ("" for the default namespace),
    // plus the target namespace under the key "TargetNamespace".
    private Hashtable namespaceMap;

    // For top-level simple types, maps 'namespace:name' to the base of the type's restriction.
    private Hashtable qualifiedTypes;

    // For inline types, maps the path of the enclosing element or attribute
    // to the base of the restriction.
    private Hashtable pathTypes;

    public NdQDeployerXsdSchemaFilterExtra() throws Exception
    {
        transformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();

        xmlReader = XMLReaderFactory.createXMLReader();
        // Namespace processing makes the second startElement argument the local name, so
        // "xs:element" and "xsd:element" both reach SchemaNode.create as "element", whatever
        // prefix the schema uses.
        xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
        // This reports xmlns declarations as ordinary attributes; NamespacePrefixCollector reads
        // prefix mappings only from them, so without it every type lookup key would start with
        // "null:".
        xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        // Not every parser accepts these features, so a refusal is ignored instead of failing
        // construction.
        disableFeature("http://xml.org/sax/features/external-general-entities");
        disableFeature("http://xml.org/sax/features/external-parameter-entities");
    }

    // Turns off a parser feature where the parser supports it
    private void disableFeature(String feature)
    {
        // SAXNotRecognizedException and SAXNotSupportedException both extend SAXException, so
        // either refusal lands in the catch.
        try
        {
            xmlReader.setFeature(feature, false);
        } catch (SAXException e)
        {
            // the parser does not know or support this feature
        }
    }

    /**
     * Fixes a schema; the entire transformation is 'transformWithNillableRemoved'.
     *
     * @param source The schema text.
     * @return The modified schema text.
     * @throws Exception on a parsing or transformation error.
     */
    public String transformSchema(String source) throws Exception
    {
        return transformWithNillableRemoved(source);
    }

    /**
     * Fixes a schema by replacing the base of restricted types.
     * <p/>
     * Looks for cases of
     * <xs:simpleType name="Perf-stat">
     * <xs:restriction base="bt:nonNegativeInteger"/>
     * </xs:simpleType>
     * drops such definitions, uses their restriction base as the type where they are referenced,
     * and replaces 'nonNegativeInteger' with 'int'.
     *
     * @param source The schema text.
     * @return The modified schema text.
     * @throws Exception on a parsing or transformation error.
     */
    public String transformSchemaTypes(String source) throws Exception
    {

        // The maps are rebuilt on every call, and all passes share one reader, so calls on one
        // instance must not overlap.
        namespaceMap = new Hashtable();
        qualifiedTypes = new Hashtable();
        pathTypes = new Hashtable();

        // First pass: collect namespace prefixes and restriction bases
        XMLFilterImpl collectorchain = createCollectorChain();
        // Both passes read the same text. This first pass only fills the maps, and the last filter
        // has no content handler, so its events go nowhere. The second parse then sees complete
        // maps, even for types defined after their first use.
        collectorchain.parse(new InputSource(new StringReader(source)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(out);
        TransformerHandler handler = transformerFactory.newTransformerHandler();
        handler.setResult(result);

        XMLFilterImpl transformchain = createTypeRewriteChain(handler);
        // XMLFilterImpl.parse attaches this chain to the shared reader, replacing the handlers the
        // first pass installed.
        transformchain.parse(new InputSource(new StringReader(source)));

        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Fixes a schema like 'transformSchemaTypes', but only for restrictions whose base
     * ends in 'nonNegativeInteger'.
     * <p/>
     * Looks for cases of
     * <xs:simpleType name="Perf-stat">
     * <xs:restriction base="bt:nonNegativeInteger"/>
     * </xs:simpleType>
     * 
     * and
     * 
     * <xs:element name="isCompletePassedToQu" type="bt:nonNegativeInteger" nillable="true" minOccurs="0" maxOccurs="1"/>
     * 
     * and changes the 'base' attribute or 'type' attribute to replace 'nonNegativeInteger' with 'int'.
     *
     * @param source The schema text.
     * @return The modified schema text.
     * @throws Exception on a parsing or transformation error.
     */
    public String normalizeNonNegativeTypes(String source) throws Exception
    {

        // Only nonNegativeInteger restrictions are collected, so other top-level simple types stay
        // in the output.
        namespaceMap = new Hashtable();
        qualifiedTypes = new Hashtable();
        pathTypes = new Hashtable();

        // First pass: collect namespace prefixes and nonNegativeInteger restrictions
        XMLFilterImpl collectorchain = createNonNegativeCollectorChain();
        collectorchain.parse(new InputSource(new StringReader(source)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(out);
        TransformerHandler handler = transformerFactory.newTransformerHandler();
        handler.setResult(result);

        XMLFilterImpl transformchain = createTypeRewriteChain(handler);
        transformchain.parse(new InputSource(new StringReader(source)));

        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Fixes a schema by setting 'nillable' to false on integer typed elements and attributes,
     * and replacing 'nonNegativeInteger' with 'int'.
     * <p/>
     * Looks for cases of
     * <xs:simpleType name="Perf-stat">
     * <xs:restriction base="bt:nonNegativeInteger"/>
     * </xs:simpleType>
     * <xsd:element name="x" type="bt:nonNegativeInteger" nillable="true" />
     *
     * @param source The schema text.
     * @return The modified schema text.
     * @throws Exception on a parsing or transformation error.
     */
    public String transformWithNillableRemoved(String source) throws Exception
    {

        // This collects every restriction; NillableAttributeRewriter then decides what to change
        // from the suffix of each base.
        namespaceMap = new Hashtable();
        qualifiedTypes = new Hashtable();
        pathTypes = new Hashtable();

        // First pass: collect namespace prefixes and restriction bases
        XMLFilterImpl collectorchain = createCollectorChain();
        collectorchain.parse(new InputSource(new StringReader(source)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(out);
        TransformerHandler handler = transformerFactory.newTransformerHandler();
        handler.setResult(result);

        // Unlike createTypeRewriteChain, this chain keeps top-level simple types.
        // IntegerTypeRewriter still changes a nonNegativeInteger 'base' on them to 'int'.
        XMLFilterImpl transformchain = createNillableChain(handler);
        transformchain.parse(new InputSource(new StringReader(source)));

        return new String(out.toByteArray(), "UTF-8");
    }

    /*********
     * Collects the mapping from NS prefix to URI, the target namespace,
     * and the base of every restriction.
     */
    XMLFilterImpl createCollectorChain() throws Exception
    {
        NamespacePrefixCollector qb = new NamespacePrefixCollector();
        // Each event reaches the collector nearer the reader first. The schema element's prefixes
        // are therefore stored before ElementTypeCollector first asks for the target namespace.
        qb.setParent(xmlReader);
        ElementTypeCollector aj = new ElementTypeCollector();
        aj.setParent(qb);

        // The last filter is returned; the chain leads back to the xml reader.
        //
        return aj;
    }

    /*******
     * Collects the mapping from NS prefix to URI, the target namespace,
     * and the base of every restriction whose base ends in 'nonNegativeInteger'.
     */
    XMLFilterImpl createNonNegativeCollectorChain() throws Exception
    {
        NamespacePrefixCollector qb = new NamespacePrefixCollector();
        qb.setParent(xmlReader);
        RestrictionTypeCollector pu = new RestrictionTypeCollector();
        pu.setParent(qb);
        // The last filter is returned; the chain leads back to the xml reader.
        //
        return pu;
    }

    /**
     * Chain that replaces collected types and writes the result to the handler.
     */
    XMLFilterImpl createTypeRewriteChain(TransformerHandler result) throws Exception
    {
        TypeAttributeRewriter bk = new TypeAttributeRewriter();
        bk.setParent(xmlReader);

        // All 'type' and 'base' attributes whose value is 'nonNegativeInteger'
        // receive 'int' instead, keeping the prefix
        IntegerTypeRewriter ri = new IntegerTypeRewriter();
        ri.setParent(bk);
        ri.setContentHandler(result);

        return ri;
    }

    /***************************************************************************************
     * Chain for the 'nillable' handling; writes the result to the handler.
     */
    XMLFilterImpl createNillableChain(TransformerHandler result) throws Exception
    {
        NillableAttributeRewriter n = new NillableAttributeRewriter();
        n.setParent(xmlReader);

        // All 'type' and 'base' attributes whose value is 'nonNegativeInteger'
        // receive 'int' instead, keeping the prefix
        IntegerTypeRewriter ri = new IntegerTypeRewriter();
        ri.setParent(n);

        ri.setContentHandler(result);

        return ri;
    }

    /**
     * Base class with attribute utilities and access to the namespace prefix map.
     */
    class AbstractAttributeFilter extends XMLFilterImpl
    {
        String xmlnsPrefix = "xmlns";
        String targetNamespaceAttribute = "TargetNamespace";
        /**
         * "" is the map key for the default namespace.
         */
        String defaultPrefix = "";

        private String targetPrefix;

        /*****************************
         * The target namespace followed by ':'
         **/
        protected String targetNamespacePrefix()
        {
            // The cached value is the target namespace URI plus ':', not a prefix. It matches keys
            // built as lookupPrefix(prefix) + ":" + local name. With xmlns:bt and targetNamespace
            // both set to U, the definition Perf-stat and the reference "bt:Perf-stat" both give
            // "U:Perf-stat". Without a targetNamespace the value is "null:".
            if (targetPrefix == null && namespaceMap != null)
            {
                targetPrefix = (String) namespaceMap.get(targetNamespaceAttribute) + ":";
            }

            return targetPrefix;

        }

        /**
         * Namespace URI for a prefix.
         *
         * @param nsprefix
         * @return
         */
        protected String lookupPrefix(String nsprefix)
        {
            // An undeclared prefix gives null, which callers turn into keys starting with "null:".
            return (String) namespaceMap.get(nsprefix);
        }

        /***********************
         * Replaces the attribute whose name is supplied with the value supplied
         ************************/
        protected Attributes replaceAttribute(Attributes nodes, String attname, String newvalue)
        {
            AttributesImpl newatts = new AttributesImpl();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                String qname = nodes.getQName(i);
                if (qname.equals(attname))
                {
                    // don't copy.
                } else
                {
                    newatts.addAttribute(nodes.getURI(i), nodes.getLocalName(i), qname, nodes.getType(i), nodes.getValue(i));
                }
            }

            // The replacement is always appended last, whether or not the attribute existed.
            // Matching is by exact qualified name.
            newatts.addAttribute("", attname, attname, "CDATA", newvalue);

            return newatts;

        }

        /************************************
         * Replace the value of one or MORE attributes.
         * @param nodes
         * @param qnamemap Key is qname of which attribute to be replaced, value is the new value of that attribute.
         *                 The values themselves are inserted as is, no subsitution of entities is done.
         * @return
         */
        protected Attributes overrideAttributes(Attributes nodes, Hashtable qnamemap)
        {
            // Only attributes already present change. A key with no matching attribute adds
            // nothing, so 'nillable' becomes false only where the schema already declares it.
            // Order and other attributes are kept.
            AttributesImpl newatts = new AttributesImpl();
            for (int i = 0; i < nodes.getLength(); i++)
            {
                String qname = nodes.getQName(i);
                String uri = nodes.getURI(i);
                String ln = nodes.getLocalName(i);
                String ty = nodes.getType(i);
                String va = nodes.getValue(i);

                Object rep = qnamemap.get(qname);
                if (rep != null)
                {
                    va = (String) qnamemap.get(qname);
                }
                newatts.addAttribute(uri, ln, qname, ty, va);
            }
            return newatts;
        }

        protected String attributesToString(Attributes nodes)
        {
            StringBuffer buf = new StringBuffer("Atts[");

            for (int i = 0; i < nodes.getLength(); i++)
            {
                buf.append("(");

                String uri = nodes.getURI(i);
                if (uri != null && uri.length() != 0)
                {
                    buf.append(",URI=").append(uri);
                }

                String ln = nodes.getLocalName(i);
                if (ln != null && ln.length() != 0)
                {
                    buf.append(",LocalName=").append(ln);
                }

                String qn = nodes.getQName(i);
                if (qn != null && qn.length() != 0)
                {
                    buf.append(",QName=").append(qn);
                }

                String ty = nodes.getType(i);
                if (ty != null && ty.length() != 0)
                {
                    buf.append(",Type=").append(ty);
                }

                String value = nodes.getValue(i);

                if (buf.length() != 0)
                {
                    buf.append(" ");
                }

                if (uri != null)
                {
                    buf.append(", Value=" + value);
                }

                buf.append(")");
            }

            buf.append("]");

            return buf.toString();
        }


    }

    /************************************************************************
     * Collect all mappings from NSPrefix to URI (as defined on every 'schema' element)
     * and also collect the targetNamespace
     */
    class NamespacePrefixCollector extends AbstractAttributeFilter
    {
        NamespacePrefixCollector()
        {
            super();
        }

        @Override
        public void startElement(String uri, String base, String type, Attributes nodes) throws SAXException
        {
            SchemaNode node = SchemaNode.create(base, nodes);

            // Only the attributes of a schema element are read; declarations on other elements are
            // not recorded.
            if (node.isSchema())
            {
                // collect all the namespace prefixes and targetnamespace

                for (int i = 0; i < nodes.getLength(); i++)
                {
                    String lname = nodes.getLocalName(i);
                    String kname = nodes.getQName(i);
                    String att = nodes.getValue(i);

                    // "xmlns" alone, length 5, declares the default namespace, stored under "".
                    // For "xmlns:bt", substring(6) drops the six characters "xmlns:" and leaves
                    // "bt".
                    if (kname.startsWith(xmlnsPrefix))
                    {
                        // Either a 'default' namespace, identifed by name length of 5
                        // or a prefixed name, e.g. xmlns:cfx
                        //
                        if (kname.length() == 5)
                        {
                            namespaceMap.put(defaultPrefix, att);
                        } else
                        {
                            String prefix = kname.substring(6);
                            namespaceMap.put(prefix, att);
                        }
                    } else if (kname.equalsIgnoreCase(targetNamespaceAttribute))
                    {
                        // save it in the map as well
                        namespaceMap.put(targetNamespaceAttribute, att);

                    }
                }
            }
            super.startElement(uri, base, type, nodes);
        }
    }

    /******************************************************
     * Collect the base of every restriction, keyed by the simple type
     * or by the path of the enclosing element or attribute
     */
    class ElementTypeCollector extends AbstractAttributeFilter
    {

        /**
         * Holds the open elements; parent links are set from it, which gives each node its path.
         */
        private Stack elementStack = new Stack();

        public ElementTypeCollector()
        {
            super();
        }

        /**
         * For a restriction, looks up the enclosing element or attribute, or the top-level
         * simple type, and maps it to the restriction's base.
         * For example
         * <xs:simpleType name="Perf-stat">
         * <xs:restriction base="bt:nonNegativeInteger"/>
         * </xs:simpleType>
         * maps the qualified name of 'Perf-stat' to "bt:nonNegativeInteger".
         */
        @Override
        public void startElement(String uri, String base, String type, Attributes nodes) throws SAXException
        {
            SchemaNode node = SchemaNode.create(base, nodes);

            if (node.isRestriction() && node.getBase() != null)
            {
                // All the restrictions with a base count
                // Look at type of the parent to complete the map
                //
                SchemaNode look = (SchemaNode) elementStack.peek();
                // Climbs until it reaches an element or attribute, or a node directly under
                // schema. For schema->simpleType Perf-stat->restriction it stops at the
                // simpleType. For schema->complexType->sequence->element
                // qty->simpleType->restriction it stops at element qty.
                while (true)
                {
                    if (look.getParent().isSchema())
                    {
                        break;
                    }
                    if ((look.isAttribute() || look.isElement()))
                    {
                        break;
                    }
                    look = look.getParent();
                }
                // Any stopping node directly under schema is keyed by qualified name, including a
                // top-level element with an inline simpleType. Only deeper elements and attributes
                // are keyed by path.
                if (look.getParent().isSchema())
                {
                    // It is a simple type because is a child of 'schema'
                    String simpletypename = look.getName();

                    qualifiedTypes.put(targetNamespacePrefix() + simpletypename, node.getBase());
                } else
                {
                    // It is an inline type of an element or attribute

                    String contextpath = look.getPath();

                    // A path such as "schema:->complexType:Order->sequence:->element:qty" must be
                    // built exactly as the rewriters build it from their own stacks, or the lookup
                    // misses.
                    pathTypes.put(contextpath, node.getBase());
                }
            }
            // Construct parental structure
            if (!elementStack.isEmpty())
            {
                node.setParent((SchemaNode) elementStack.peek());
            }
            elementStack.push(node);

            super.startElement(uri, base, type, nodes);
        }

        @Override
        public void endElement(String qname, String base, String type) throws SAXException
        {
            elementStack.pop();

            super.endElement(qname, base, type);
        }
    }

    /******************************************************
     * Collect the base of every restriction whose base ends in 'nonNegativeInteger',
     * keyed by the simple type or by the path of the enclosing element or attribute
     */
    class RestrictionTypeCollector extends AbstractAttributeFilter
    {

        private Stack restrictionStack = new Stack();

        public RestrictionTypeCollector()
        {
            super();
        }

        /**
         * For a restriction of the 'nonNegativeInteger' variety, looks up the enclosing element
         * or attribute, or the top-level simple type, and maps it to the restriction's base.
         * For example
         * <xs:simpleType name="Perf-stat">
         * <xs:restriction base="bt:nonNegativeInteger"/>
         * </xs:simpleType>
         * maps the qualified name of 'Perf-stat' to "bt:nonNegativeInteger".
         */
        @Override
        public void startElement(String uri, String base, String type, Attributes nodes) throws SAXException
        {
            SchemaNode node = SchemaNode.create(base, nodes);

            // Lower-casing lets "xs:NonNegativeInteger" match as well. Only the suffix is checked,
            // not the prefix.
            if (node.isRestriction() && node.getBase() != null && node.getBase().toLowerCase().endsWith(nonNegativeIntegerType))
            {
                // All the restrictions ending in nonNegativeInteger count
                // Look at type of the parent to complete the map
                //
                SchemaNode look = (SchemaNode) restrictionStack.peek();
                while (true)
                {
                    if (look.getParent().isSchema())
                    {
                        break;
                    }
                    if ((look.isAttribute() || look.isElement()))
                    {
                        break;
                    }
                    look = look.getParent();
                }
                // A stopping node directly under schema is keyed by qualified name; deeper
                // elements and attributes are keyed by path.
                if (look.getParent().isSchema())
                {
                    // It is a simple type because is a child of 'schema'
                    String simpletypename = look.getName();

                    qualifiedTypes.put(targetNamespacePrefix() + simpletypename, node.getBase());
                } else
                {
                    // It is an inline type of an element or attribute

                    String contextpath = look.getPath();

                    pathTypes.put(contextpath, node.getBase());
                }
            }
            // Construct parental structure
            if (!restrictionStack.isEmpty())
            {
                node.setParent((SchemaNode) restrictionStack.peek());
            }
            restrictionStack.push(node);

            super.startElement(uri, base, type, nodes);
        }

        @Override
        public void endElement(String qname, String base, String type) throws SAXException
        {
            restrictionStack.pop();

            super.endElement(qname, base, type);
        }
    }

    /**********************************
     * Drops the top-level simple types that were collected, and gives elements and attributes
     * that refer to them (by qualified name) or define them inline (by path) the collected
     * base as their 'type'. Inline definitions are dropped.
     */
    class TypeAttributeRewriter extends AbstractAttributeFilter
    {
        /**
         * Holds only emitted, open elements, so paths match those the collectors built from the
         * full tree.
         */
        private Stack nodeStack;
        private boolean emitting = true;
        private int skipDepth;
        private SchemaNode inlineTypeOwner;

        public TypeAttributeRewriter()
        {
            super();
            this.nodeStack = new Stack();
        }

        @Override
        public void startElement(String uri, String base, String type, Attributes nodes) throws SAXException
        {
            // Skipped nodes are neither pushed nor emitted, so they never appear in the paths of
            // later nodes.
            if (!(emitting))
            {
                // If skipping, we have to keep track of the 
                // matching depth. Everything which does not get emitted must be a child. 
                skipDepth += 1;
                return;
            }
            SchemaNode node = SchemaNode.create(base, nodes);

            // Construct parental structure
            //
            if (!nodeStack.isEmpty())
            {
                node.setParent((SchemaNode) nodeStack.peek());
            }
            emitting = true;

            if (inlineTypeOwner != null && node.getParent() == inlineTypeOwner && !"annotation".equals(node.getKind()))
            {
                inlineTypeOwner = null;
                skipDepth = 1;
                emitting = false;
                return;
            }

            // If this node is a top-level simpleType with a collected base,
            // skip this node and everything inside it.
            //
            do
            {
                // A collected top-level simpleType is dropped with all its content. skipDepth 1
                // counts the simpleType itself, so its own endElement ends the skip. It is never
                // pushed, so that end event never pops the stack.
                if (node.isTopLevelSimpleType() && qualifiedTypes.get(targetNamespacePrefix() + node.getName()) != null)
                {
                    skipDepth = 1;
                    emitting = false;
                    return;
                }
                // If this context is a node for which we have an identifiable type
                // that we can substitute by PATH
                //
                if (node.isElement() || node.isAttribute())
                {
                    if (node.isTypeless())
                    {
                        // There is no type. The stored value might have a 'type' at that point in the path.
                        // Mapping has 'full' path -> base type

                        String pathToNode = node.getPath();

                        if (pathTypes.get(pathToNode) != null)
                        {
                            // Emit this node with the 'type' attribute set to the collected base,
                            // and skip its children (the inline definition)
                            //
                            nodes = replaceAttribute(nodes, "type", (String) pathTypes.get(pathToNode));
                            // The element itself is kept; its first child that is not an
                            // annotation is skipped until that child's subtree closes, then
                            // the element's own end is emitted normally. Only that child
                            // subtree is dropped.
                            inlineTypeOwner = node;
                            break;
                        }
                        // If it were not of interest, just save it as it is
                        //
                    } else
                    {
                        // an element or attribute with a 'type'
                        String deform = node.getType();

                        // A type without a colon resolves through the default namespace (key "").
                        // "bt:Perf-stat" splits into prefix "bt" and local name "Perf-stat".
                        int deformIndex = deform.indexOf(":");
                        String deformPrefix;
                        if (deformIndex < 0)
                        {
                            deformPrefix = defaultPrefix;
                        } else
                        {
                            deformPrefix = deform.substring(0, deformIndex);
                            deform = deform.substring(deformIndex + 1);
                        }
                        String deformNSP = lookupPrefix(deformPrefix);

                        String badSimpleTypeName = deformNSP + ":" + deform;

                        if (qualifiedTypes.get(badSimpleTypeName) != null)
                        {
                            // Keep all existing attributes, except 'type' which gets the collected base
                            //
                            nodes = replaceAttribute(nodes, "type", (String) qualifiedTypes.get(badSimpleTypeName));
                        }
                    }
                }

            } while (false);

            // Now, we can continue on our way. Push the node on the stack
            //
            nodeStack.push(node);

            // Emit the event
            super.startElement(uri, base, type, nodes);
        }

        @Override
        public void endElement(String name, String qname, String type) throws SAXException
        {
            if (!(emitting))
            {
                // Skipping: track the depth of the skipped elements
                skipDepth -= 1;
                if (skipDepth == 0)
                {
                    emitting = true;
                }
                return;
            }

            // Only emitted nodes reach here, and each of them was pushed, so pushes and pops stay
            // paired.
            nodeStack.pop(); // nominal end

            super.endElement(name, qname, type);
        }
    }

    /**********************************
     * For elements and attributes whose collected type ends in 'nonNegativeInteger', sets that
     * type (dropping an inline definition); for other collected or integer types sets
     * 'nillable' to false.
     */
    class NillableAttributeRewriter extends AbstractAttributeFilter
    {
        private Stack nodeStack;
        private boolean emitting = true;
        private int skipDepth;
        private SchemaNode inlineTypeOwner;

        public NillableAttributeRewriter()
        {
            super();
            this.nodeStack = new Stack();
        }

        @Override
        public void startElement(String uri, String base, String type, Attributes nodes) throws SAXException
        {
            if (!(emitting))
            {
                // If skipping, we have to keep track of the 
                // matching depth. Everything which does not get emitted must be a child. 
                skipDepth += 1;
                return;
            }
            SchemaNode node = SchemaNode.create(base, nodes);

            // Construct parental structure
            //
            if (!nodeStack.isEmpty())
            {
                node.setParent((SchemaNode) nodeStack.peek());
            }
            emitting = true;

            if (inlineTypeOwner != null && node.getParent() == inlineTypeOwner && !"annotation".equals(node.getKind()))
            {
                inlineTypeOwner = null;
                skipDepth = 1;
                emitting = false;
                return;
            }

            do
            {

                // If this context is a node for which we have an identifiable type
                // that we can substitute by PATH
                //
                if (node.isElement() || node.isAttribute())
                {
                    if (node.isTypeless())
                    {
                        // There is no type. The stored value might have a 'type' at that point in the path.
                        // Mapping has 'full' path -> base type

                        String pathToNode = node.getPath();

                        if (pathTypes.get(pathToNode) != null)
                        {
                            // For a nonNegativeInteger base, set the 'type' attribute and skip
                            // the inline definition; otherwise set 'nillable' to false.
                            //

                            String path2type = (String) pathTypes.get(pathToNode);
                            // A nonNegativeInteger base replaces the inline definition, with the
                            // same skip of the first child that is not an annotation as in
                            // TypeAttributeRewriter.
                            if (path2type.toLowerCase().endsWith(nonNegativeIntegerType))
                            {
                                nodes = replaceAttribute(nodes, "type", path2type);
                                inlineTypeOwner = node;
                                break;
                            } else
                            {
                                // Any other collected inline base, integer or not, only overrides
                                // an existing 'nillable', and the inline definition is kept.
                                Hashtable has = new Hashtable();
                                has.put(nillableAttribute, "false");
                                nodes = overrideAttributes(nodes, has);
                            }
                            break;
                        }
                        // If it were not of interest, just save it as it is
                        //
                    } else
                    {
                        // an element or attribute with a 'type'
                        String unqualBogus = node.getType();

                        int unqualBogusIndex = unqualBogus.indexOf(":");
                        String prefix;
                        if (unqualBogusIndex < 0)
                        {
                            prefix = defaultPrefix;
                        } else
                        {
                            prefix = unqualBogus.substring(0, unqualBogusIndex);
                            unqualBogus = unqualBogus.substring(unqualBogusIndex + 1);
                        }

                        String curnsp = lookupPrefix(prefix);

                        String nspunqualed = curnsp + ":" + unqualBogus;
                        if (qualifiedTypes.get(nspunqualed) != null)
                        {
                            // A collected simple type: a nonNegativeInteger base replaces the type,
                            // any other integer base only clears 'nillable'
                            //
                            String simpleTypeUsed = (String) qualifiedTypes.get(nspunqualed);
                            // This test must come before the 'integer' test, because
                            // "nonnegativeinteger" also ends in "integer".
                            if (simpleTypeUsed.toLowerCase().endsWith(nonNegativeIntegerType))
                            {
                                nodes = replaceAttribute(nodes, "type", simpleTypeUsed);
                            } else if (simpleTypeUsed.toLowerCase().endsWith(integerType))
                            {

                                Hashtable has = new Hashtable();
                                has.put(nillableAttribute, "false");
                                nodes = overrideAttributes(nodes, has);
                            }
                        } else if (node.getType().toLowerCase().endsWith(integerType))
                        {
                            // Do the 'nillable' thing just because it has 'integer' at the end.
                            Hashtable has = new Hashtable();
                            has.put(nillableAttribute, "false");
                            nodes = overrideAttributes(nodes, has);
                        }
                    }
                }
            } while (false);

            // Now, we can continue on our way. Push the node on the stack
            //
            nodeStack.push(node);

            // Emit the event
            super.startElement(uri, base, type, nodes);
        }

        @Override
        public void endElement(String name, String qname, String type) throws SAXException
        {
            if (!(emitting))
            {
                // Skipping: track the depth of the skipped elements
                skipDepth -= 1;
                if (skipDepth == 0)
                {
                    emitting = true;
                }
                return;
            }

            nodeStack.pop(); // nominal end

            super.endElement(name, qname, type);
        }
    }

    /**
     * Changes every 'type' or 'base' attribute whose value (without prefix) is
     * 'nonNegativeInteger', in any case, to 'int', keeping the namespace prefix.
     */
    class IntegerTypeRewriter extends AbstractAttributeFilter
    {
        IntegerTypeRewriter()
        {
            super();
        }

        @Override
        public void startElement(String uri, String base, String type, Attributes nodes) throws SAXException
        {
            Hashtable valueForName = new Hashtable();

            for (int i = 0; i < nodes.getLength(); i++)
            {
                String va = nodes.getValue(i);

                String kname = nodes.getQName(i);

                // Attribute names are compared by qualified name ignoring case, so a prefixed
                // "x:type" is not touched. This applies on every element, not only schema
                // elements.
                if (kname.equalsIgnoreCase(typeAttribute) || kname.equalsIgnoreCase(baseAttribute))
                {
                    String prefix = "";
                    int nonnegintegindex = va.indexOf(":");
                    if (nonnegintegindex >= 0)
                    {
                        // there is a prefix like xs:nonNegativeInteger
                        prefix = va.substring(0, nonnegintegindex + 1);
                        va = va.substring((nonnegintegindex + 1));
                    }

                    // Replace with 'int' but retain the namespace prefix.
                    if (nonNegativeIntegerType.equalsIgnoreCase(va))
                    {
                        valueForName.put(kname, prefix + intType);
                    }
                }
            }

            // With no match the map is empty and the attributes are copied unchanged.
            Attributes gatts = overrideAttributes(nodes, valueForName);
            super.startElement(uri, base, type, gatts);
        }
    }

    /***************************
     * A schema node: its kind, 'name', 'type' and 'base' attributes, and its parent.
     */
    static class SchemaNode
    {


        static String sequenceTag = "sequence";

        static String simpleTypeTag = "simpleType";
        static String restrictionTag = "restriction";


        static String elementTag = "element";
        static String complexTypeTag = "complexType";

        static String schemaTag = "schema";

        static String attributeTag = "attribute";


        private SchemaNode parent;

        private String kind;
        private String name;
        private String typeValue;
        private String baseValue;

        private SchemaNode(String base, Attributes nodes)
        {
            readAttributes(base, nodes);
        }

        private void readAttributes(String base, Attributes nodes)
        {
            // kind is the element's local name, or the matching tag constant when create found
            // one.
            kind = base;

            for (int i = 0; i < nodes.getLength(); i++)
            {
                String fqname = nodes.getQName(i);

                // Matching is on the qualified name ignoring case, so a prefixed attribute such as
                // "x:name" is not read.
                if (nameAttribute.equalsIgnoreCase(fqname))
                {
                    name = nodes.getValue(i);
                } else if (typeAttribute.equalsIgnoreCase(fqname))
                {
                    typeValue = nodes.getValue(i);
                } else if (baseAttribute.equalsIgnoreCase(fqname))
                {
                    baseValue = nodes.getValue(i);
                }

            }
            // A missing name or type becomes "" so isTypeless and getPath need no null checks. A
            // missing base stays null.
            if (name == null)
            {
                name = "";
            }
            if (typeValue == null)
            {
                typeValue = "";
            }

        }

        // Known kinds use the tag constants, so kinds can be compared by reference
        static SchemaNode create(String base, Attributes nodes)
        {
            if (base.equalsIgnoreCase(simpleTypeTag))
            {
                return new SchemaNode(simpleTypeTag, nodes);
            }
            if (base.equalsIgnoreCase(elementTag))
            {
                return new SchemaNode(elementTag, nodes);
            }
            if (base.equalsIgnoreCase(attributeTag))
            {
                return new SchemaNode(attributeTag, nodes);
            }
            if (base.equalsIgnoreCase(sequenceTag))
            {
                return new SchemaNode(sequenceTag, nodes);
            }
            if (base.equalsIgnoreCase(complexTypeTag))
            {
                return new SchemaNode(complexTypeTag, nodes);
            }
            if (base.equalsIgnoreCase(schemaTag))
            {
                return new SchemaNode(schemaTag, nodes);
            }
            if (base.equalsIgnoreCase(restrictionTag))
            {
                return new SchemaNode(restrictionTag, nodes);
            }
            // Other kinds do not equal any tag name even ignoring case, so every is* check is
            // false for them.
            return new SchemaNode(base, nodes);
        }


        public SchemaNode getParent()
        {
            return parent;
        }

        public void setParent(SchemaNode node)
        {
            this.parent = node;
        }

        public boolean isSchema()
        {
            return kind == schemaTag;
        }

        /**
         * True for a simpleType whose parent is a schema, i.e. a global simple type definition.
         *
         * @return
         */
        public boolean isTopLevelSimpleType()
        {
            // Comparing by reference works because create substitutes the tag constant for every
            // known kind.
            if (!(kind == simpleTypeTag))
            {
                return false;
            }
            if (getParent() == null)
            {
                return false;
            } else if (getParent().isSchema())
            {
                return true;
            }
            return false;
        }

        public boolean isElement()
        {
            return kind == elementTag;
        }

        public boolean isAttribute()
        {
            return kind == attributeTag;
        }

        public boolean isRestriction()
        {
            return kind == restrictionTag;
        }

        public boolean isTypeless()
        {
            return typeValue.length() == 0;
        }

        String getKind()
        {
            return kind;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getType()
        {
            return typeValue;
        }

        public String getBase()
        {
            return baseValue;
        }

        @Override
        public String toString()
        {
            // A missing name is stored as "", so an unnamed node prints as e.g. "sequence:".
            return kind + (name != null ? ":" + name : "");
        }

        /**
         * The path back to the root, Root designated by a null parent.
         * The path consists of node items separated by '->' marks
         *
         * @return
         */
        public String getPath()
        {
            // The root is the node without a parent, normally schema, e.g.
            // "schema:->element:order".
            if (parent == null)
            {
                return this.toString();
            } else
            {
                return parent.getPath() + "->" + this.toString();
            }
        }
    }
}
