/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.adm.AdmLogSettings): the ADM log settings of a solution or function, as the manager's JSON gives it. */
package com.fico.dmp.manager.model.adm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdmLogSettings
{
    private List<AdmLogSetting> settings;

    public List<AdmLogSetting> getSettings()
    {
        return settings;
    }

    /** Enablement by event id ("input", "output" ...); these settings apply in every environment. */
    public Map<String, Boolean> getSettingsForDecisionService(String dmpEnvironment)
    {
        Map<String, Boolean> byEvent = new HashMap<>();
        for (AdmLogSetting s : settings)
        {
            byEvent.put(s.getEventId(), s.getEnabled());
        }
        return byEvent;
    }
}
