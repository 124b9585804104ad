/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.Solution): a solution and its components' roles, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

import java.util.List;

public class Solution
{
    private List<ComponentRole> componentRoles;

    public List<ComponentRole> getComponentRoles()
    {
        return componentRoles;
    }
}
