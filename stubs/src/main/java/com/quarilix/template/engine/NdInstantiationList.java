/* Stand-in for the template engine (not rebuilt here): an instance element holding a list of elements. */
package com.quarilix.template.engine;

public interface NdInstantiationList extends NdInstantiationElement
{
    int getElementCount();

    NdInstantiationElement getElement(int index);
}
