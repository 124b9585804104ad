/* Stand-in for outside code that is not served by any registry. */
package com.ms.com;

public class IUnknown
{
}
