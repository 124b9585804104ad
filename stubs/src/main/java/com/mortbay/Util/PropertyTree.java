/* Stand-in for the old Jetty (Mort Bay) property tree (com.mortbay.Util.PropertyTree): properties whose dotted keys form a tree. */
package com.mortbay.Util;

import java.util.Properties;

/** Keys such as main.LISTENER.all.ADDRS name a path through the tree; "key : value" and "key=value" lines both load. */
public class PropertyTree extends Properties
{
}
