/* Stand-in for the Microsoft VM's COM VARIANT (com.ms.com.Variant): a value holder of a type code and a value. */
package com.ms.com;

/** A VARIANT: the type code (9 dispatch, 13 object, 0x2000 array flag ...) and the value it holds. */
public class Variant
{
    private short vt;
    private Object value;

    /** An empty variant (type 0). */
    public Variant()
    {
    }

    public Variant(int vt, Object value)
    {
        this.vt = (short) vt;
        this.value = value;
    }

    public short getvt()
    {
        return vt;
    }

    /** The dispatch object this variant holds. */
    public Object toDispatch()
    {
        return value;
    }

    public Object toObject()
    {
        return value;
    }

    /** Empties the variant, dropping its value. */
    public void VariantClear()
    {
        vt = 0;
        value = null;
    }
}
