package com.quarilix.dynobj.xml;

public class NdXmlConfigurationWriter
{
}
