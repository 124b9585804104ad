/* Stand-in for WebSphere's admin service access (com.ibm.websphere.management): hands on to this JVM's platform MBean server. */
package com.ibm.websphere.management;

public class AdminServiceFactory
{
    private static final AdminService service = new AdminService();

    public static AdminService getAdminService()
    {
        return service;
    }
}
