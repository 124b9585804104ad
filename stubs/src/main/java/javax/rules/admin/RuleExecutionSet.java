/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

import java.util.List;

public interface RuleExecutionSet
{
    String getName();

    String getDescription();

    Object getProperty(Object key);

    void setProperty(Object key, Object value);

    void setDefaultObjectFilter(String objectFilterClassname);

    String getDefaultObjectFilter();

    /** The Rule objects of this set. */
    List getRules();
}
