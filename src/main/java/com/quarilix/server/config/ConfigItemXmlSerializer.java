/*
 * Turns a config item into an XML string: the item writes itself as a dynamic object, which is put
 * into a model and rendered by the default XML factory.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

/**
 * Class for converting a ConfigItem to XML.
 */

public class ConfigItemXmlSerializer
{
  public static String toXml(NdConfigItem aConfigItem)
  {
    NdDynObjObject xDynObjObject = aConfigItem.writeResource();

    NdDynObjModelXMLFactory xmlFactory = NdDynObjModelXMLFactory.getDefaultFactory();
    // A new model on each call means the document holds only this one object.
    NdDynObjModel model = new NdDynObjModel();
    model.addDynObjObject(xDynObjObject);

    return xmlFactory.newXMLDocumentFromDynObjectModel(model,null);
  }
}
