/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public class RuleExecutionSetNotFoundException extends Exception
{
    public RuleExecutionSetNotFoundException(String message)
    {
        super(message);
    }
}
