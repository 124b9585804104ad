/* Stand-in for outside code that is not served by any registry. */
package com.ms.win32;

public class Kernel32
{
}
