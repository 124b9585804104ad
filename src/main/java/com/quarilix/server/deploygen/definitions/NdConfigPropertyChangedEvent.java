/*
 * Immutable record of one property change, carrying the definition that fires it, the property
 * name and the new value, which is null when the property is being cleared. Only classes in this
 * package can create it.
 */
package com.quarilix.server.deploygen.definitions;

public class NdConfigPropertyChangedEvent
{
   private final NdConfigDefinition source;
   private final String propName;
   private final Object newValue;

   NdConfigPropertyChangedEvent( NdConfigDefinition source,String propName,Object newValue )
   {
      this.source = source;
      this.propName = propName;
      this.newValue = newValue;
   }

    public Object getNewValue()
   {
      return newValue;
   }

    public String getPropName()
   {
      return propName;
   }

    public NdConfigDefinition getSource()
   {
      return source;
   }
}
