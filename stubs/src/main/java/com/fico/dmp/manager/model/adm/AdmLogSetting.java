/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.adm.AdmLogSetting): whether one ADM event is logged, as the manager's JSON gives it. */
package com.fico.dmp.manager.model.adm;

public class AdmLogSetting
{
    private String eventId;
    private Boolean enabled;

    public String getEventId()
    {
        return eventId;
    }

    public Boolean getEnabled()
    {
        return enabled;
    }
}
