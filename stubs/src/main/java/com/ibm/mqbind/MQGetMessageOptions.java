/* Stand-in for the IBM MQ bindings library (com.ibm.mqbind), served by no registry: get options. */
package com.ibm.mqbind;

public class MQGetMessageOptions
{
    /** Bit 1 (MQGMO_WAIT): wait up to waitInterval ms for a message, -1 without limit. */
    public int options;
    public int waitInterval;
    /** Bit 1 matches the message id, bit 2 the correlation id; an all-zero id matches any. */
    public int matchOptions = 3;
}
