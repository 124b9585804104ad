package com.quarilix.security;

public interface NdPrivilegedExceptionAction
{
}
