/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public class InvalidRuleSessionException extends Exception
{
    public InvalidRuleSessionException(String message)
    {
        super(message);
    }

    public InvalidRuleSessionException(String message, Exception cause)
    {
        super(message, cause);
    }
}
