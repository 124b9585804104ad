/*
 * Runs the stateful and stateless MTS components as anonymous subclasses on sample server
 * configurations, calling them the way the host does: Activate, then a service call, then
 * Deactivate. On the COM configuration both kinds fail at the licence check, and
 * assertLicenceRefused looks for a ProbeException in the cause chain to confirm this. On the plain
 * Pricing configuration the stateful component fails earlier, because its service agent resetter
 * is threaded and a COM server requires a non-threaded one.
 */
package com.quarilix.server.deploy.mts;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.ProbeException;

import com.ms.com.Variant;

import org.junit.jupiter.api.Test;

/**
 * MTS components run as MTS would run them: constructed on a server configuration, activated, called
 * and deactivated, with the COM/MTS stand-in as host (no MTS object context; the COM runtime creates the
 * product's wrapper classes for their ids).
 */
class NdMtsServerTest
{
    @Test
    void aStatefulComponentOnACOMConfigurationEndsInTheLicenceRefusal() throws Exception
    {
        // The empty braces create an anonymous subclass, so the component is instantiated directly
        // on the given configuration file.
        NdStatefulMtsServer component = new NdStatefulMtsServer("examples/jsr94/PricingCom.server") { };
        component.Activate();
        assertLicenceRefused(assertThrows(Exception.class, () -> component.createSession("Pricing")));
        component.Deactivate();
    }

    @Test
    void aCOMServerRefusesThreadedServiceAgents() throws Exception
    {
        // Activate is not called here; the resetter check fails at createSession before any
        // licence check.
        NdStatefulMtsServer component = new NdStatefulMtsServer("examples/Pricing.server") { };
        Exception e = assertThrows(Exception.class, () -> component.createSession("Pricing"));
        assertTrue(e.getMessage().contains("Service agent resetter class com.quarilix.server.local.NdLocalServiceAgentDispenserResetterThread"
            + " of service Pricing must be non-threaded for a COM server"), e.getMessage());
    }

    @Test
    void aStatelessComponentReportsThroughTheCOMWrapperOfItsServerIdUpToTheLicenceRefusal() throws Exception
    {
        NdStatelessMtsServer component = new NdStatelessMtsServer("examples/jsr94/PricingCom.server") { };
        component.Activate();
        // The arguments are passed as COM Variants, as the host would pass them.
        assertLicenceRefused(assertThrows(Exception.class,
            () -> component.invokeService("Pricing", new Variant(3, 3), new Variant(5, 2.5))));
        component.Deactivate();
    }

    /**
     * Walks the cause chain outward from e and stops at the first ProbeException. If none is
     * found, cause ends as null and the assertion fails, with a message naming e that is built
     * only on failure.
     */
    private static void assertLicenceRefused(Exception e)
    {
        Throwable cause = e;
        while (cause != null && !(cause instanceof ProbeException))
            cause = cause.getCause();
        assertTrue(cause != null && cause.getMessage().startsWith("Licence refused"), () -> "not the licence refusal: " + e);
    }
}
