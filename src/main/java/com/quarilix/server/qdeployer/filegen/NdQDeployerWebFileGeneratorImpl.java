/*
 * Maps Java type names to the SOAP encoding serializer and deserializer class names used when
 * generating web-service deployment files. Both fully qualified and simple names of the string,
 * boxed numeric, Boolean and BigDecimal types are keys in one table filled by the constructor. The
 * `*Xml` methods fully qualify the current parameter or return type. The `ws*` methods read
 * template command attributes, pick the current parameter or return type, and map it to a class
 * name or encoding. The `wsRequires*` methods emit a template block depending on whether that type
 * is in the table. The boxed variants differ only in using the boxed type accessors inherited from
 * the superclass.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.util.NdGenerator;

import java.util.Hashtable;

/** Runtime details generation for the web service deployment */

public class NdQDeployerWebFileGeneratorImpl extends NdQDeployerEJBFileGeneratorImpl {

    /**
     * Keys are Java type names, both qualified and simple; values are fully qualified Apache SOAP
     * deserializer class names. Membership in this table is what makes a type "known" to every
     * lookup below.
     */
    private Hashtable deserializerClassByType = new Hashtable();

    /**
     * The superclass constructor runs first, then the table is filled, so every instance has the
     * same fixed entries before any generator method is called.
     */
    public NdQDeployerWebFileGeneratorImpl() {
        super();

        // populate the types hash
        deserializerClassByType.put("java.lang.String", "org.apache.soap.encoding.soapenc.StringDeserializer");
        deserializerClassByType.put("java.lang.Boolean", "org.apache.soap.encoding.soapenc.BooleanObjectDeserializer");
        deserializerClassByType.put("java.lang.Double", "org.apache.soap.encoding.soapenc.DoubleObjectDeserializer");
        deserializerClassByType.put("java.lang.Long", "org.apache.soap.encoding.soapenc.LongObjectDeserializer");
        deserializerClassByType.put("java.lang.Float", "org.apache.soap.encoding.soapenc.FloatObjectDeserializer");
        deserializerClassByType.put("java.lang.Integer", "org.apache.soap.encoding.soapenc.IntegerObjectDeserializer");
        deserializerClassByType.put("java.lang.Short", "org.apache.soap.encoding.soapenc.ShortObjectDeserializer");
        deserializerClassByType.put("java.lang.Byte", "org.apache.soap.encoding.soapenc.ByteObjectDeserializer");
        deserializerClassByType.put("java.math.BigDecimal", "org.apache.soap.encoding.soapenc.DecimalDeserializer");

        // populate the types hash
        deserializerClassByType.put("String", "org.apache.soap.encoding.soapenc.StringDeserializer");
        deserializerClassByType.put("Boolean", "org.apache.soap.encoding.soapenc.BooleanObjectDeserializer");
        deserializerClassByType.put("Double", "org.apache.soap.encoding.soapenc.DoubleObjectDeserializer");
        deserializerClassByType.put("Long", "org.apache.soap.encoding.soapenc.LongObjectDeserializer");
        deserializerClassByType.put("Float", "org.apache.soap.encoding.soapenc.FloatObjectDeserializer");
        deserializerClassByType.put("Integer", "org.apache.soap.encoding.soapenc.IntegerObjectDeserializer");
        deserializerClassByType.put("Short", "org.apache.soap.encoding.soapenc.ShortObjectDeserializer");
        deserializerClassByType.put("Byte", "org.apache.soap.encoding.soapenc.ByteObjectDeserializer");
        deserializerClassByType.put("BigDecimal", "org.apache.soap.encoding.soapenc.DecimalDeserializer");

    }

    /**
     * Exact, case-sensitive key lookup, so "integer" or "java.lang.integer" are not known types.
     */
    private boolean isKnownType(String type) {
        return deserializerClassByType.containsKey(type);
    }

    /**
     * @return Returns the boxedType, fully qualified
     */
    public String boxedTypeXml() {
        String type = this.boxedType;

        // Only names in the table, or names without a package containing "Object", are qualified,
        // and only when they carry neither java.lang. nor java.math. already. For example, "Integer" becomes
        // "java.lang.Integer", "BigDecimal" becomes "java.math.BigDecimal", "Object" becomes
        // "java.lang.Object", and "java.lang.Long" is returned unchanged.
        if (deserializerClassByType.containsKey(type) || (type.indexOf("Object") != -1 && type.indexOf('.') == -1)) {

            if (type.indexOf("java.lang.") == -1 && type.indexOf("java.math.") == -1) {
                // The comparison ignores case, so a table hit cannot differ from "BigDecimal"
                // here. An Object-named value such as "bigdecimalObject" does not match either,
                // and gets "java.lang.".
                if ("BigDecimal".equalsIgnoreCase(type)) {
                    type = "java.math." + type;
                }
                else {
                    type = "java.lang." + type;
                }
            }
        }
        return type;
    }

    /**
     * Same qualification rule as the no-argument version, but the type comes from
     * currentBoxedType. The arrayAsScalar attribute defaults to "false".
     */
    public String boxedTypeXml(NdGenerator.CommandAttributes c) {
        String arrayAsScalarStr, type;

        arrayAsScalarStr = getAttribute(c.getProperty("arrayAsScalar"), "false");
        // Boolean's String constructor yields true only for "true" in any case. Any other value,
        // such as "yes", passes false.
        type = currentBoxedType(new Boolean(arrayAsScalarStr).booleanValue());

        // Example: with the type "Short", it is in the table and has no java.lang. prefix, so the
        // method returns "java.lang.Short". With "com.acme.Bean", there is no table hit, and the
        // name is returned unchanged.
        if (deserializerClassByType.containsKey(type) || (type.indexOf("Object") != -1 && type.indexOf('.') == -1)) {

            if (type.indexOf("java.lang.") == -1 && type.indexOf("java.math.") == -1) {
                if ("BigDecimal".equalsIgnoreCase(type)) {
                    type = "java.math." + type;
                }
                else {
                    type = "java.lang." + type;
                }
            }
        }

        return type;
    }

    /**
     * @return Returns the boxedreturnType, fully qualified
     */
    public String boxedReturnTypeXml() {
        String returntype = this.boxedReturnType;

        // Unlike the parameter variants, the no-dot test is absent here. Any name containing
        // "Object" qualifies, as long as it lacks the java.lang. and java.math. prefixes.
        if (deserializerClassByType.containsKey(returntype) || returntype.indexOf("Object") != -1) {

            if (returntype.indexOf("java.lang.") == -1 && returntype.indexOf("java.math.") == -1) {
                if ("BigDecimal".equalsIgnoreCase(returntype)) {
                    returntype = "java.math." + returntype;
                }
                else {
                    returntype = "java.lang." + returntype;
                }
            }
        }
        return returntype;
    }

    public String boxedReturnTypeXml(NdGenerator.CommandAttributes c) {
        String arrayAsScalarStr, returntype;

        // The arrayAsScalar flag is parsed the same way as in boxedTypeXml, and is then passed to
        // currentBoxedReturnType.
        arrayAsScalarStr = getAttribute(c.getProperty("arrayAsScalar"), "false");
        returntype = currentBoxedReturnType(new Boolean(arrayAsScalarStr).booleanValue());

        if (deserializerClassByType.containsKey(returntype) || returntype.indexOf("Object") != -1) {

            if (returntype.indexOf("java.lang.") == -1 && returntype.indexOf("java.math.") == -1) {
                if ("BigDecimal".equalsIgnoreCase(returntype)) {
                    returntype = "java.math." + returntype;
                }
                else {
                    returntype = "java.lang." + returntype;
                }
            }
        }
        return returntype;
    }

    /**
     * Returns the deserializer for the current parameter or return type.
     */
    public String wsDeserializer(NdGenerator.CommandAttributes c) {
        String ser = null;
        // displayAs "construct" turns the class name into a constructor expression. Any other
        // value, including the default "class", returns the bare class name.
        String deser = getAttribute(c.getProperty("displayAs"), "class");
        String invoketype = getAttribute(c.getProperty("variableType"), "parameter");
        String none = getAttribute(c.getProperty("showNoneAs"), "null");
        // The parameter type is read first and replaced only when variableType is "return",
        // ignoring case. Any other value keeps the parameter type.
        String type = currentType(true);
        if (invoketype.equalsIgnoreCase("return")) {
            type = currentReturnType(true);
        }
        // Lookup order: table entry first, then the DOM Element literal-XML serializer, then
        // BeanSerializer for everything else. Example: "Integer" with displayAs=construct gives
        // "new org.apache.soap.encoding.soapenc.IntegerObjectDeserializer()".
        if (isKnownType(type))
            ser = (String) deserializerClassByType.get(type);
        else if (type.equals("org.w3c.dom.Element")) {
            ser = "org.apache.soap.encoding.literalxml.XMLParameterSerializer";
        }
        else {
            ser = "org.apache.soap.encoding.soapenc.BeanSerializer";
        }
        if (ser.length() > 0 && (deser.equalsIgnoreCase("construct")))
            ser = "new " + ser + "()";
        if (ser.length() == 0 && (none.equalsIgnoreCase("null")))
            ser = "null";

        return ser;
    }

    /**
     * Same selection as wsDeserializer, but the type comes from currentBoxedType, or
     * currentBoxedReturnType for a return.
     */
    public String boxedWsDeserializer(NdGenerator.CommandAttributes c) {
        String ser = null;
        String deser = getAttribute(c.getProperty("displayAs"), "class");
        String invoketype = getAttribute(c.getProperty("variableType"), "parameter");
        String none = getAttribute(c.getProperty("showNoneAs"), "null");
        String type = currentBoxedType(true);
        if (invoketype.equalsIgnoreCase("return")) {
            type = currentBoxedReturnType(true);
        }
        if (isKnownType(type))
            ser = (String) deserializerClassByType.get(type);
        else if (type.equals("org.w3c.dom.Element")) {
            ser = "org.apache.soap.encoding.literalxml.XMLParameterSerializer";
        }
        else {
            ser = "org.apache.soap.encoding.soapenc.BeanSerializer";
        }
        if (ser.length() > 0 && (deser.equalsIgnoreCase("construct")))
            ser = "new " + ser + "()";
        if (ser.length() == 0 && (none.equalsIgnoreCase("null")))
            ser = "null";

        return ser;
    }

    /**
     * Returns an encoding, either as a constant name or as a URI string.
     */
    public String wsEncoding(NdGenerator.CommandAttributes c) {
        // Only the current parameter type is examined here; no variableType attribute is read.
        // displayAs defaults to "constant", and any other value yields the literal namespace URI
        // string.
        String enc = null;
        String deser = getAttribute(c.getProperty("displayAs"), "constant");
        String type = currentType(true);
        // Only org.w3c.dom.Element selects the literal-XML encoding; every other type, known or
        // not, gets SOAP encoding.
        if (type.equals("org.w3c.dom.Element")) {
            if (deser.equalsIgnoreCase("constant")) {
                enc = "Constants.NS_URI_LITERAL_XML";
            }
            else { // else use string
                enc = "http://xml.apache.org/xml-soap/literalxml/";
            }
        }
        else {
            if (deser.equalsIgnoreCase("constant")) {
                enc = "Constants.NS_URI_SOAP_ENC";
            }
            else { // else use string
                enc = "http://schemas.xmlsoap.org/soap/encoding/";
            }
        }

        return enc;
    }

    /**
     * Returns the serializer for the current parameter or return type.
     */
    public String wsSerializer(NdGenerator.CommandAttributes c) {
        // Known types get no serializer class. With the default showNoneAs of "null", they
        // therefore produce the text "null". For example, "java.lang.String" returns "null", while
        // "com.acme.Bean" returns the BeanSerializer class name.
        String ser = null;
        String deser = getAttribute(c.getProperty("displayAs"), "class");
        String invoketype = getAttribute(c.getProperty("variableType"), "parameter");
        String none = getAttribute(c.getProperty("showNoneAs"), "null");
        String type = currentType(true);
        if (invoketype.equalsIgnoreCase("return")) {
            type = currentReturnType(true);
        }
        if (isKnownType(type))
            ser = "";
        else if (type.equals("org.w3c.dom.Element")) {
            ser = "org.apache.soap.encoding.literalxml.XMLParameterSerializer";
        }
        else {
            ser = "org.apache.soap.encoding.soapenc.BeanSerializer"; // default to bean
                                                                       // serializer
        }
        if (ser.length() > 0 && (deser.equalsIgnoreCase("construct")))
            ser = "new " + ser + "()";
        // This applies only to the empty result from a known type. A showNoneAs value other than
        // "null" leaves the empty string as the result.
        if (ser.length() == 0 && (none.equalsIgnoreCase("null")))
            ser = "null";

        return ser;
    }

    /**
     * Same as wsSerializer, except that the type comes from the boxed accessors.
     */
    public String boxedWsSerializer(NdGenerator.CommandAttributes c) {
        String ser = null;
        String deser = getAttribute(c.getProperty("displayAs"), "class");
        String invoketype = getAttribute(c.getProperty("variableType"), "parameter");
        String none = getAttribute(c.getProperty("showNoneAs"), "null");
        String type = currentBoxedType(true);
        if (invoketype.equalsIgnoreCase("return")) {
            type = currentBoxedReturnType(true);
        }
        if (isKnownType(type))
            ser = "";
        else if (type.equals("org.w3c.dom.Element")) {
            ser = "org.apache.soap.encoding.literalxml.XMLParameterSerializer";
        }
        else {
            ser = "org.apache.soap.encoding.soapenc.BeanSerializer"; // default to bean
                                                                       // serializer
        }
        if (ser.length() > 0 && (deser.equalsIgnoreCase("construct")))
            ser = "new " + ser + "()";
        if (ser.length() == 0 && (none.equalsIgnoreCase("null")))
            ser = "null";

        return ser;
    }

    /**
     * The template block is always generated; neither attribute is read.
     */
    public String wsRequiresDeserializer(NdGenerator.GeneratorSource g, NdGenerator.CommandAttributes c) {
        String ostream = "";
        return generate(g);
    }

    /**
     * Returns the generated block for types outside the table and an empty string for known types.
     * The requires attribute defaults to "true".
     */
    public String wsRequiresSerializer(NdGenerator.GeneratorSource g, NdGenerator.CommandAttributes c) {
        String ostream = "";
        String requires = getAttribute(c.getProperty("requires"), "true");
        String invoketype = getAttribute(c.getProperty("variableType"), "parameter");
        boolean reqser = new Boolean(requires).booleanValue();
        String type = currentType(true);
        if (invoketype.equalsIgnoreCase("return")) {
            type = currentReturnType(true);
        }

        // Both branches generate the same output for an unknown type, so only the table membership
        // of the type decides the result.
        if ((reqser) && (!isKnownType(type))) {
            ostream = generate(g);
        }
        else if ((!reqser) && (!isKnownType(type))) {
            ostream = generate(g);
        }

        return ostream;
    }

    /**
     * Boxed counterpart of wsRequiresSerializer: unknown boxed types emit the block, and known
     * ones give an empty string.
     */
    public String wsBoxedRequiresSerializer(NdGenerator.GeneratorSource g, NdGenerator.CommandAttributes c) {
        String ostream = "";
        String requires = getAttribute(c.getProperty("requires"), "true");
        String invoketype = getAttribute(c.getProperty("variableType"), "parameter");
        boolean reqser = new Boolean(requires).booleanValue();
        String type = currentBoxedType(true);
        if (invoketype.equalsIgnoreCase("return")) {
            type = currentBoxedReturnType(true);
        }

        if ((reqser) && (!isKnownType(type))) {
            ostream = generate(g);
        }
        else if ((!reqser) && (!isKnownType(type))) {
            ostream = generate(g);
        }

        return ostream;
    }

}
