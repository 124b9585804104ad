/* Stand-in for the DMP hosting platform's solution service client (com.fico.dmp.core.SolutionClient): no solution service here. */
package com.fico.dmp.core;

import com.fico.dmp.manager.model.adm.AdmLogSettings;

public class SolutionClient
{
    /** The solution's ADM log settings, which only the DMP's solution service holds. */
    public AdmLogSettings getSolutionAdmLogSettings(String solutionId) throws DMPException
    {
        throw new DMPException("No DMP solution service: no ADM log settings for solution " + solutionId);
    }
}
