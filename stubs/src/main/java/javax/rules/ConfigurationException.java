/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

public class ConfigurationException extends Exception
{
    public ConfigurationException(String message, Exception cause)
    {
        super(message, cause);
    }
}
