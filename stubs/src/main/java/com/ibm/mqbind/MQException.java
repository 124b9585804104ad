/* Stand-in for the IBM MQ bindings library (com.ibm.mqbind), served by no registry: an MQ call's failure. */
package com.ibm.mqbind;

public class MQException extends Exception
{
    public int completionCode;
    public int reasonCode;
    public Object exceptionSource;

    public MQException(int completionCode, int reasonCode, Object exceptionSource)
    {
        super("MQJE001: Completion Code '" + completionCode + "', Reason '" + reasonCode + "'.");
        this.completionCode = completionCode;
        this.reasonCode = reasonCode;
        this.exceptionSource = exceptionSource;
    }

    public MQException(int completionCode, int reasonCode, Object exceptionSource, int severity)
    {
        this(completionCode, reasonCode, exceptionSource);
    }
}
