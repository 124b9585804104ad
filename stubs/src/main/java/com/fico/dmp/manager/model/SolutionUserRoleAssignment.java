/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.SolutionUserRoleAssignment): solution roles granted in some environments (none listed: all), as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import java.util.List;

public class SolutionUserRoleAssignment
{
    private List<SolutionUserRole> userRoles;
    private List<String> envIds;

    public List<SolutionUserRole> getUserRoles()
    {
        return userRoles;
    }

    public List<String> getEnvIds()
    {
        return envIds;
    }
}
