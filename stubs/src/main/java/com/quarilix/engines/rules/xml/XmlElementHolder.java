/* Stand-in for the rule engine (not rebuilt here): the Java form of a value of an XML-bound class: the DOM element it was read from. */
package com.quarilix.engines.rules.xml;

import org.w3c.dom.Element;

public class XmlElementHolder
{
    private final Element element;

    public XmlElementHolder(Element element) { this.element = element; }

    public Element getElement() { return element; }
}
