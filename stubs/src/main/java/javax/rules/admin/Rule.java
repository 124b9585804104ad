/* Stand-in for the JSR-94 rule engine API (javax.rules.admin), whose jar no registry serves. */
package javax.rules.admin;

public interface Rule
{
    String getName();

    String getDescription();

    Object getProperty(Object key);

    void setProperty(Object key, Object value);
}
