/* Stand-in for the JSR-94 rule engine API (javax.rules), whose jar no registry serves. */
package javax.rules;

import java.util.HashMap;
import java.util.Map;

/** Holds one provider instance for each registered URI. */
public class RuleServiceProviderManager
{
    private static final Map<String, RuleServiceProvider> providers = new HashMap<>();

    /** Creates an instance of the provider class and registers it under uri, replacing any earlier one. */
    public static synchronized void registerRuleServiceProvider(String uri, Class providerClass) throws ConfigurationException
    {
        try
        {
            providers.put(uri, (RuleServiceProvider) providerClass.getDeclaredConstructor().newInstance());
        }
        catch (ReflectiveOperationException | ClassCastException e)
        {
            throw new ConfigurationException("Cannot create the rule service provider " + providerClass.getName(), e);
        }
    }

    public static synchronized RuleServiceProvider getRuleServiceProvider(String uri) throws ConfigurationException
    {
        RuleServiceProvider p = providers.get(uri);
        if (p == null)
        {
            throw new ConfigurationException("No rule service provider registered for " + uri, null);
        }
        return p;
    }
}
