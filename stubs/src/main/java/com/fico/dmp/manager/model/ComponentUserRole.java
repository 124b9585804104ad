/* Stand-in for the DMP manager's data model (com.fico.dmp.manager.model.ComponentUserRole): a user's role on a component, as the manager's JSON gives it. */
package com.fico.dmp.manager.model;

public enum ComponentUserRole
{
    COMPONENT_DEPLOYER, COMPONENT_APPROVER, COMPONENT_CONFIGURER, COMPONENT_ADMIN;

    public String getValue()
    {
        return name();
    }
}
