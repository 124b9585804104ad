/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.ComponentRole): the role a component plays in a solution, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

public class ComponentRole
{
    private String componentId, roleId;

    public String getComponentId()
    {
        return componentId;
    }

    public String getRoleId()
    {
        return roleId;
    }
}
