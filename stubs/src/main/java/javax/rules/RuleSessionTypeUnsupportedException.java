/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public class RuleSessionTypeUnsupportedException extends Exception
{
    public RuleSessionTypeUnsupportedException(String message)
    {
        super(message);
    }
}
