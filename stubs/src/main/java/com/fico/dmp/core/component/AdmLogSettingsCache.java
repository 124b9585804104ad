/* Stand-in for the DMP hosting platform's ADM log settings cache (com.fico.dmp.core.component.AdmLogSettingsCache). */
package com.fico.dmp.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Settings by environment and solution, each kept until its expiry time. */
public class AdmLogSettingsCache
{
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    /** The settings stored for this environment and solution, or null if none or expired. */
    public Map<String, Boolean> getLogSettings(String dmpEnvironment, String solutionId)
    {
        Object[] entry = entries.get(dmpEnvironment + "/" + solutionId);
        return entry != null && (Long) entry[0] > System.currentTimeMillis() ? (Map<String, Boolean>) entry[1] : null;
    }

    public void setLogSettings(String dmpEnvironment, String solutionId, long expiryMillis, Map<String, Boolean> settings)
    {
        entries.put(dmpEnvironment + "/" + solutionId, new Object[] {expiryMillis, settings});
    }
}
