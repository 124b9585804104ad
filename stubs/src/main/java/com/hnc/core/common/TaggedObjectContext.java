/* Stand-in for outside code that is not served by any registry. */
package com.hnc.core.common;

public class TaggedObjectContext
{
}
