/*
 * Saves a configuration by turning it into a dynamic object with the inherited writeValue, putting
 * that alone in a new model and rendering the model as XML.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;

/**
 * Saves a configuration object as an XML document, with or without the XML declaration.
 */
public class NdXmlConfigurationWriter extends NdDynObjConfigWriter
{
    private boolean writePreambleEnabled = true;

    public void setWritePreambleEnabled(boolean writePreambleEnabled)
    {
        this.writePreambleEnabled = writePreambleEnabled;
    }

    public String save(Object configuration) throws NdConfigurationException
    {
        try
        {
            NdDynObjModel model = new NdDynObjModel();
            // A writeValue result that is not an NdDynObjObject fails this cast and is reported,
            // like any other failure, as NdConfigurationException.
            model.addDynObjObject((NdDynObjObject)writeValue(configuration));
            return NdDynObjModelXMLFactory.getDefaultFactory().newXMLDocumentFromDynObjectModel(model, writePreambleEnabled ? null : "");
        }
        catch (Exception e)
        {
            throw new NdConfigurationException(e);
        }
    }
}
