package com.quarilix.server.deploy.mts;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.deploy.com.NdComWrapperRuntimeException;
import com.quarilix.util.ProbeException;

import com.ms.com.Variant;

import org.junit.jupiter.api.Test;

/**
 * MTS components run as MTS would run them: constructed on a server configuration, activated, called
 * and deactivated, with the COM/MTS stand-in as host (no MTS object context, no COM runtime).
 */
class NdMtsServerTest
{
    @Test
    void aStatefulComponentOnACOMConfigurationEndsInTheLicenceRefusal() throws Exception
    {
        NdStatefulMtsServer component = new NdStatefulMtsServer("examples/jsr94/PricingCom.server") { };
        component.Activate();
        Exception e = assertThrows(Exception.class, () -> component.createSession("Pricing"));
        component.Deactivate();
        Throwable cause = e;
        while (cause != null && !(cause instanceof ProbeException))
            cause = cause.getCause();
        assertTrue(cause != null && cause.getMessage().startsWith("Licence refused"), () -> "not the licence refusal: " + e);
    }

    @Test
    void aCOMServerRefusesThreadedServiceAgents() throws Exception
    {
        NdStatefulMtsServer component = new NdStatefulMtsServer("examples/Pricing.server") { };
        Exception e = assertThrows(Exception.class, () -> component.createSession("Pricing"));
        assertTrue(e.getMessage().contains("Service agent resetter class com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread"
            + " of service Pricing must be non-threaded for a COM server"), e.getMessage());
    }

    @Test
    void aStatelessComponentReportsThroughACOMWrapperOfItsServerIdWhichThisJVMCannotCreate() throws Exception
    {
        NdStatelessMtsServer component = new NdStatelessMtsServer("examples/jsr94/PricingCom.server") { };
        component.Activate();
        NdComWrapperRuntimeException e = assertThrows(NdComWrapperRuntimeException.class,
            () -> component.invokeService("Pricing", new Variant(3, 3), new Variant(5, 2.5)));
        assertTrue(e.getMessage().startsWith("Failed to create the COM wrapper for class com.quarilix.server.base.NdServerId"), e.getMessage());
        component.Deactivate();
    }
}
