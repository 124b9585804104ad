/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public class InvalidHandleException extends Exception
{
    public InvalidHandleException(String message)
    {
        super(message);
    }
}
