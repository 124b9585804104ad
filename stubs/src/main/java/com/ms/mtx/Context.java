/* Stand-in for outside code that is not served by any registry. */
package com.ms.mtx;

public class Context
{
}
