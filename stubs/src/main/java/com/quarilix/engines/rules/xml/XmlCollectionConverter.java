/* Stand-in for the rule engine (not rebuilt here): turns DOM elements into the Java form of XML-bound values. */
package com.quarilix.engines.rules.xml;

import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import org.w3c.dom.Element;

public final class XmlCollectionConverter
{
    private XmlCollectionConverter() { }

    /** One holder per element, in document order. */
    public static Object convertCollection(NdExecutionContext context, Element[] elements, NdExternalTypeDescriptor elementType)
    {
        XmlElementHolder[] holders = new XmlElementHolder[elements.length];
        for (int i = 0; i < elements.length; i++)
            holders[i] = new XmlElementHolder(elements[i]);
        return holders;
    }

    public static Object convertElement(NdExecutionContext context, Object element, NdExternalTypeDescriptor type)
    {
        if (!(element instanceof Element))
            throw new IllegalArgumentException(element + " is not an XML element");
        return new XmlElementHolder((Element) element);
    }
}
