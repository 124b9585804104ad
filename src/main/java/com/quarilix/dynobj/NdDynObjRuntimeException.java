package com.quarilix.dynobj;

public class NdDynObjRuntimeException extends RuntimeException
{
}
