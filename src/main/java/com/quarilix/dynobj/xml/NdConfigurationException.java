package com.quarilix.dynobj.xml;

public class NdConfigurationException extends Exception
{
}
