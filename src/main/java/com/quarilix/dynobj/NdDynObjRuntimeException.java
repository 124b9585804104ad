package com.quarilix.dynobj;

/**
 * Unchecked failure while configuring or creating objects through the dynamic object model, such as
 * a value that does not fit its property or a factory whose Java class cannot be created.
 */
public class NdDynObjRuntimeException extends RuntimeException
{
    public NdDynObjRuntimeException(String message)
    {
        super(message);
    }

    public NdDynObjRuntimeException(Throwable cause)
    {
        super(cause);
    }
}
