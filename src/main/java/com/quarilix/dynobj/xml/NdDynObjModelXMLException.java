package com.quarilix.dynobj.xml;

public class NdDynObjModelXMLException extends Exception
{
}
