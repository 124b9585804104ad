/*
 * A checked exception type with no message, cause or members.
 */
package com.quarilix.util;

public class NdNonJavaException extends Exception
{
}
