package com.quarilix.server.deploy.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.deploy.NdServerDeploymentInitializationException;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The in-process stateful server is keyed by the canonical path of its configuration and builds
 * its server when the first session is asked for; building it ends in the licence refusal.
 */
class NdSynchronousStatefulJavaServerTest
{
    @Test
    void theFirstSessionBuildsTheServerWhichTheLicenceCheckRefuses() throws Exception
    {
        NdSynchronousStatefulJavaServer server = new NdSynchronousStatefulJavaServer("examples/../examples/Pricing.server");
        assertEquals(new File("examples/Pricing.server").getCanonicalPath(), server.getServerId().getConfigurationName());

        NdServerDeploymentInitializationException e = assertThrows(NdServerDeploymentInitializationException.class,
            () -> server.createSession("Pricing"));
        assertTrue(e.getMessage().contains("Licence refused"), e.getMessage());
    }
}
