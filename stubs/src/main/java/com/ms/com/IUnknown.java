/* Stand-in for the Microsoft VM's COM IUnknown (com.ms.com.IUnknown): a COM object here is a plain Java object. */
package com.ms.com;

public interface IUnknown
{
    /** The Java object that implements this COM object. */
    Object getJavaObject();
}
