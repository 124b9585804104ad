/*
 * A marker interface with no methods for classes to implement.
 */
package com.quarilix.util;

public interface NdSupportJavaClass
{
}
