package com.quarilix.util;

public class NdWrappedExceptionSupport
{
}
