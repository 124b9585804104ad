package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjConfigWriter;

/**
 * An internal implementation class which writes a configuration.
 *
 */
public abstract class NdConfigWriter extends NdDynObjConfigWriter {
   
   /**
    * Protected, so only subclasses can create a writer.
    */
   protected NdConfigWriter() {
   }

}
