/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

public class RuleExecutionSetCreateException extends Exception
{
    public RuleExecutionSetCreateException(String message, Exception cause)
    {
        super(message, cause);
    }
}
