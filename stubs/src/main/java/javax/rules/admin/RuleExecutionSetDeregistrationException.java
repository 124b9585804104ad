/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

public class RuleExecutionSetDeregistrationException extends Exception
{
    public RuleExecutionSetDeregistrationException(String message)
    {
        super(message);
    }

    public RuleExecutionSetDeregistrationException(String message, Exception cause)
    {
        super(message, cause);
    }
}
