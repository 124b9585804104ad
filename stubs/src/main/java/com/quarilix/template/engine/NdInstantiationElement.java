/* Stand-in for the template engine (not rebuilt here): a named element of a template instance. */
package com.quarilix.template.engine;

public interface NdInstantiationElement
{
    String getIdeName();
}
