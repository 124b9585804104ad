package com.quarilix.server.base;

/**
 * <code>NdServiceThreadGroup</code> is a ThreadGroup-based class that provides each service with its own set of threads.
 * Each NdServiceThreadGroup has an associated NdServiceMonitorThreadGroup and can have an NdExceptionListener.
 */
public class NdServiceThreadGroup extends NdServiceThreadGroupBase
{

    /**
     * Created in the constructor and never reassigned, so once construction finishes the getter
     * never returns null.
     */
    private NdServiceMonitorThreadGroup monitorThreadGroup;

    /**
     * The group name comes from a message template keyed by "ServiceThreadGroup", so its text
     * depends on the loaded string resources.
     */
    private static String groupNameFor(NdServiceId serviceId)
    {
        return NdStrings.formatOne("ServiceThreadGroup", serviceId.getIdentifierString());
    }

    /**
     * The monitor group hangs under the server's monitor group, not under this group, and carries
     * the same service id.
     */
    public NdServiceThreadGroup(NdServerThreadGroup serverThreadGroup, NdServiceId serviceId)
    {
        super(serverThreadGroup, groupNameFor(serviceId), serviceId);

        //
        // Create an associated Monitor Thread Group
        //
        monitorThreadGroup = new NdServiceMonitorThreadGroup(serverThreadGroup.getServerMonitorThreadGroup(), serviceId);
    }

    public NdServiceMonitorThreadGroup getServiceMonitorThreadGroup()
    {
        return monitorThreadGroup;
    }
}
