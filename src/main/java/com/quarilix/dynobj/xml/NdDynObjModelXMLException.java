package com.quarilix.dynobj.xml;

/**
 * XML that cannot be read into a dynamic object model, or cannot be read at all.
 */
public class NdDynObjModelXMLException extends com.quarilix.util.NdWrappedException
{
    public NdDynObjModelXMLException(Throwable cause)
    {
        super(cause);
    }
}
