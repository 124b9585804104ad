package com.quarilix.security;

import java.security.PrivilegedExceptionAction;

/**
 * An action run with privileges, which may throw checked exceptions.
 */
public interface NdPrivilegedExceptionAction extends PrivilegedExceptionAction<Object>
{
}
