/* Stand-in for the DMP hosting platform's solution context (com.fico.dmp.core.SolutionContext): a solution and its tenant. */
package com.fico.dmp.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SolutionContext
{
    private final String solutionId;
    private final TenantContext tenantContext = new TenantContext();

    private SolutionContext(String solutionId)
    {
        this.solutionId = solutionId;
    }

    public static SolutionContext newInstance(String solutionId)
    {
        return new SolutionContext(solutionId);
    }

    public String getSolutionId()
    {
        return solutionId;
    }

    public TenantContext getTenantContext()
    {
        return tenantContext;
    }
}
