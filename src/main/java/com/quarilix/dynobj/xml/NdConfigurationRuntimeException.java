package com.quarilix.dynobj.xml;

public class NdConfigurationRuntimeException extends RuntimeException
{
}
