/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.ComponentUserRoleAssignment): roles granted in some environments (none listed: all), as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import java.util.List;

public class ComponentUserRoleAssignment
{
    private List<ComponentUserRole> userRoles;
    private List<String> envIds;

    public List<ComponentUserRole> getUserRoles()
    {
        return userRoles;
    }

    public List<String> getEnvIds()
    {
        return envIds;
    }
}
