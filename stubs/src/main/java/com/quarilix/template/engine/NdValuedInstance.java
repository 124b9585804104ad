/* Stand-in for the template engine (not rebuilt here): an instance element holding a single value. */
package com.quarilix.template.engine;

public interface NdValuedInstance extends NdInstantiationElement
{
    String getValue();

    void setValue(String value);
}
