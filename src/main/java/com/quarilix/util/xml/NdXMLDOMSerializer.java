package com.quarilix.util.xml;

public class NdXMLDOMSerializer
{
}
