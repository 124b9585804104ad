/* Stand-in for outside code that is not served by any registry. */
package com.fico.dmp.core;

public class ExecutionContext
{
}
