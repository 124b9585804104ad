/* Stand-in for outside code that is not served by any registry. */
package com.ibm.mqbind;

public class MQGetMessageOptions
{
}
