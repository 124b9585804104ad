package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads and writes dynamic object models as XML.
 * <p>
 * An object is an element named after its class tag, the simple name of its class; when its class
 * name is a qualified Java class name, the element also carries that name in a "class" attribute.
 * Each child element of an object is one value of the property it names: its text for a String
 * value, or the nested object element it contains. An array property repeats the property element
 * once per value. A document holds a single object as its root element, or several objects inside
 * a "DynObjModel" root element.
 * </p>
 */
public class NdDynObjModelXMLFactory
{
    private static final String MODEL_TAG = "DynObjModel";
    private static final String CLASS_ATTRIBUTE = "class";
    private static final String DEFAULT_PREAMBLE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final NdDynObjModelXMLFactory defaultFactory = new NdDynObjModelXMLFactory();

    public static NdDynObjModelXMLFactory getDefaultFactory()
    {
        return defaultFactory;
    }

    /**
     * Reads the document at a file path, a class path resource name or a URL, in that order. The
     * objects of a file get the file's directory as base file path.
     */
    public NdDynObjModel newDynObjectModelFromXML(String resourcePath) throws NdDynObjModelXMLException
    {
        try
        {
            File file = new File(resourcePath);
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL url = file.isFile() ? file.toURI().toURL()
                : ((loader != null) ? loader : NdDynObjModelXMLFactory.class.getClassLoader()).getResource(resourcePath);
            if ((url == null) && (resourcePath.indexOf(':') < 0))
            {
                throw new FileNotFoundException(resourcePath);
            }
            try (InputStream in = ((url != null) ? url : new URL(resourcePath)).openStream())
            {
                return parse(new InputSource(in), NdDynObjConfigLoader.extractBaseFilePath(resourcePath));
            }
        }
        catch (IOException e)
        {
            throw new NdDynObjModelXMLException(e);
        }
    }

    public NdDynObjModel newDynObjectModelFromXML(StringBuffer xml) throws NdDynObjModelXMLException
    {
        return newDynObjectModelFromXML(new StringReader(xml.toString()));
    }

    public NdDynObjModel newDynObjectModelFromXML(InputStream in) throws NdDynObjModelXMLException
    {
        return parse(new InputSource(in), null);
    }

    public NdDynObjModel newDynObjectModelFromXML(Reader in) throws NdDynObjModelXMLException
    {
        return parse(new InputSource(in), null);
    }

    /**
     * Writes a model as an XML document, one element per line, indented by four spaces a level.
     * @param preamble the XML declaration to begin with; null for a UTF-8 declaration, "" for none
     */
    public String newXMLDocumentFromDynObjectModel(NdDynObjModel model, String preamble)
    {
        String newLine = System.lineSeparator();
        StringBuilder xml = new StringBuilder((preamble == null) ? DEFAULT_PREAMBLE : preamble);
        if (xml.length() > 0)
        {
            xml.append(newLine);
        }
        NdDynObjObject[] objects = model.getDynObjObjects();
        if (objects.length == 1)
        {
            writeObject(xml, objects[0], 0, newLine);
        }
        else
        {
            xml.append('<').append(MODEL_TAG).append('>').append(newLine);
            for (NdDynObjObject object : objects)
            {
                writeObject(xml, object, 1, newLine);
            }
            xml.append("</").append(MODEL_TAG).append('>').append(newLine);
        }
        return xml.toString();
    }

    private NdDynObjModel parse(InputSource source, String baseFilePath) throws NdDynObjModelXMLException
    {
        try
        {
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            builderFactory.setIgnoringComments(true);
            builderFactory.setCoalescing(true);
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builderFactory.setXIncludeAware(false);
            Element root = builderFactory.newDocumentBuilder().parse(source).getDocumentElement();
            NdDynObjModel model = new NdDynObjModel();
            if (MODEL_TAG.equals(root.getTagName()) && !root.hasAttribute(CLASS_ATTRIBUTE))
            {
                for (Element object : childElements(root))
                {
                    model.addDynObjObject(readObject(object, baseFilePath));
                }
            }
            else
            {
                model.addDynObjObject(readObject(root, baseFilePath));
            }
            return model;
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            throw new NdDynObjModelXMLException(e);
        }
    }

    private NdDynObjObject readObject(Element element, String baseFilePath)
    {
        NdDynObjObject object = new NdDynObjObject(element.hasAttribute(CLASS_ATTRIBUTE) ? element.getAttribute(CLASS_ATTRIBUTE) : element.getTagName());
        object.setBaseFilePath(baseFilePath);
        for (Element property : childElements(element))
        {
            List<Element> nested = childElements(property);
            if (nested.isEmpty())
            {
                object.addPropertyValue(property.getTagName(), property.getTextContent());
            }
            for (Element value : nested)
            {
                object.addPropertyValue(property.getTagName(), readObject(value, baseFilePath));
            }
        }
        return object;
    }

    private static List<Element> childElements(Element parent)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child instanceof Element)
            {
                children.add((Element)child);
            }
        }
        return children;
    }

    private static void writeObject(StringBuilder xml, NdDynObjObject object, int depth, String newLine)
    {
        String className = object.getDynObjClass().getName();
        String tag = className.substring(Math.max(className.lastIndexOf('.'), className.lastIndexOf('$')) + 1);
        indent(xml, depth).append('<').append(tag);
        if (!tag.equals(className))
        {
            xml.append(' ').append(CLASS_ATTRIBUTE).append("=\"").append(escape(className)).append('"');
        }
        String[] properties = object.getPropertyNames();
        if (properties.length == 0)
        {
            xml.append("/>").append(newLine);
            return;
        }
        xml.append('>').append(newLine);
        for (String property : properties)
        {
            for (Object value : object.getPropertyValues(property))
            {
                indent(xml, depth + 1).append('<').append(property).append('>');
                if (value instanceof NdDynObjObject)
                {
                    xml.append(newLine);
                    writeObject(xml, (NdDynObjObject)value, depth + 2, newLine);
                    indent(xml, depth + 1);
                }
                else
                {
                    xml.append(escape(String.valueOf(value)));
                }
                xml.append("</").append(property).append('>').append(newLine);
            }
        }
        indent(xml, depth).append("</").append(tag).append('>').append(newLine);
    }

    private static StringBuilder indent(StringBuilder xml, int depth)
    {
        for (int i = 0; i < depth; i++)
        {
            xml.append("    ");
        }
        return xml;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "&#13;");
    }
}
