package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

/**
 * A toolkit class that can be used to serialize NdConfigItem objects to XML.
 *
 */
public class NdConfigItemXMLSerializer {
	/**
	 * Serialize the passed object to a XML string.
	 * @param	item The config object to be serialized.
	 * @return 	A string containing the XML document.
	 */
	public static String toXMLString(NdConfigItem item) {
		// The item must not be null, as it is dereferenced at once.
		NdDynObjObject dynObjObject = item.writeResource();
		NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
        // A fresh model holding only this item, so the document contains just that object.
        NdDynObjModel dynObjModel = new NdDynObjModel();
        dynObjModel.addDynObjObject(dynObjObject);
        return factory.newXMLDocumentFromDynObjectModel(dynObjModel, null);
	}
}
