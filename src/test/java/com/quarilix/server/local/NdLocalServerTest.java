/*
 * Exercises NdLocalServer.createServer and NdLocalService.initializeService and checks how each
 * fails. Creating a server from the sample configuration ends in an NdLocalServerException: its
 * message names the server and host and carries the licence refusal, and a ProbeException sits at
 * the root of its cause chain. A configuration file that does not exist is reported with its path.
 * Initializing a service directly raises NdServiceRuntimeException with the same kind of root
 * cause and leaves the service in STATE_INITIALIZING.
 */
package com.quarilix.server.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.util.ProbeException;

import org.junit.jupiter.api.Test;

/**
 * The local server built from the sample configuration: with the licence check that always
 * refuses, building it ends in that refusal.
 */
class NdLocalServerTest
{
    @Test
    void creatingTheSampleServerEndsInTheLicenceRefusal()
    {
        NdLocalServerException e = assertThrows(NdLocalServerException.class,
            () -> NdLocalServer.createServer("examples/Pricing.server"));

        assertTrue(e.getMessage().startsWith("server Pricing on host "), e.getMessage());
        assertTrue(e.getMessage().contains("Licence refused"), e.getMessage());
        // The refusal text alone could come from any layer; the root cause type pins it to the
        // probe.
        assertInstanceOf(ProbeException.class, rootCause(e));
    }

    @Test
    void serverConfigurationThatCannotBeReadIsReportedWithItsName()
    {
        NdLocalServerException e = assertThrows(NdLocalServerException.class,
            () -> NdLocalServer.createServer("examples/NoSuch.server"));

        // The leading newline shows the load failure is appended as its own line after an opening
        // part of the message.
        assertTrue(e.getMessage().contains("\nFailed to load the server configuration from examples/NoSuch.server."), e.getMessage());
    }

    @Test
    void serviceInitializationRunsTheLicenceCheckAndStaysInitializing()
    {
        NdRulesServiceConfig config = new NdRulesServiceConfig();
        // The multicasters are named by class name, and the factories create them from that name;
        // the non-threaded variants are used here.
        config.setServiceThreadGroupsExceptionMulticasterFactory(new NdServiceThreadGroupsExceptionMulticasterFactory(
            "com.quarilix.server.local.NdServiceNonThreadedThreadGroupsExceptionMulticaster"));
        config.setServiceRuntimeExceptionMulticasterFactory(new NdServiceRuntimeExceptionMulticasterFactory(
            "com.quarilix.server.local.NdServiceNonThreadedExceptionMulticaster"));
        NdServiceId id = new NdServiceId(new NdServerId("Pricing"), "Pricing");
        // The nulls leave the remaining collaborators out; only the id and the two multicaster
        // factories are supplied.
        NdLocalService service = new NdLocalService(id, null,
            config.getServiceThreadGroupsExceptionMulticasterFactory(), config.getServiceRuntimeExceptionMulticasterFactory(), null, null);

        NdServiceRuntimeException e = assertThrows(NdServiceRuntimeException.class, () -> service.initializeService(config));
        assertInstanceOf(ProbeException.class, rootCause(e));
        // The failed initialization does not move the service past its initializing state.
        assertEquals(NdLocalService.STATE_INITIALIZING, service.getServiceState());
    }

    private static Throwable rootCause(Throwable e)
    {
        // Walks down the cause chain to the last cause; for a chain A to B to C it returns C. The
        // self-reference check stops only a throwable that names itself as cause.
        while (e.getCause() != null && e.getCause() != e) {
            e = e.getCause();
        }
        return e;
    }
}
