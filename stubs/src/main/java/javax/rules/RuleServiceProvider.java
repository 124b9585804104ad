/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

import javax.rules.admin.RuleAdministrator;

/** A vendor's entry point, registered with RuleServiceProviderManager under a URI. */
public abstract class RuleServiceProvider
{
    public abstract RuleRuntime getRuleRuntime() throws ConfigurationException;

    public abstract RuleAdministrator getRuleAdministrator() throws ConfigurationException;

    /** Loads the named class and returns a new instance made with its no-argument constructor. */
    protected static Object createInstance(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        return Class.forName(className).newInstance();
    }
}
