/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.SolutionUser): a solution's user and roles, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import java.util.List;

public class SolutionUser
{
    private SolutionUserRole role;
    private List<SolutionUserRoleAssignment> roleAssignments;

    public SolutionUserRole getRole()
    {
        return role;
    }

    public List<SolutionUserRoleAssignment> getRoleAssignments()
    {
        return roleAssignments;
    }
}
