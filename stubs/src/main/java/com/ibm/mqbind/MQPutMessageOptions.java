/* Stand-in for the IBM MQ bindings library (com.ibm.mqbind), served by no registry: put options (the defaults only). */
package com.ibm.mqbind;

public class MQPutMessageOptions
{
}
