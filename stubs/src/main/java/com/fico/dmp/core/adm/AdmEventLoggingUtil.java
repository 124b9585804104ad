/* Stand-in for the DMP hosting platform's ADM (analytic datamart) settings (com.fico.dmp.core.adm.AdmEventLoggingUtil). */
package com.fico.dmp.core.adm;

public class AdmEventLoggingUtil
{
    /** Whether the ADM logs this event in this environment: without an ADM, no event is logged. */
    public static Boolean isAdmLogEnabled(String eventId, String dmpEnvironment)
    {
        return Boolean.FALSE;
    }
}
