/* Stand-in for outside code that is not served by any registry. */
package com.brokat.twister;

public class BStdLib
{
}
