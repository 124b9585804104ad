/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.ComponentUser): a component's user and roles, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import java.util.List;

public class ComponentUser
{
    private String userName;
    private ComponentUserRole role;
    private List<ComponentUserRoleAssignment> roleAssignments;

    public String getUserName()
    {
        return userName;
    }

    public ComponentUserRole getRole()
    {
        return role;
    }

    public List<ComponentUserRoleAssignment> getRoleAssignments()
    {
        return roleAssignments;
    }
}
