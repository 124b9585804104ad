package com.quarilix.server.deploy.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.ProbeException;

import org.junit.jupiter.api.Test;

/**
 * P2: the runner loads the sample server configuration, picks the server kind from its factory and
 * builds the server, which the licence check refuses.
 */
class NdAdvisorServerRunnerTest
{
    @Test
    void buildingTheSampleServerEndsInTheLicenceRefusal()
    {
        NdLocalServerException e = assertThrows(NdLocalServerException.class,
            () -> new NdAdvisorServerRunner().run("examples/Pricing.server", "Pricing", new Object[] {"3", "2.5"}, 1));
        Throwable root = e;
        while (root.getCause() != null)
            root = root.getCause();
        assertTrue(root instanceof ProbeException, root.toString());
        assertTrue(root.getMessage().startsWith("Licence refused"), root.getMessage());
    }

    @Test
    void anUnknownServiceNameIsRejectedBeforeAnyServerIsBuilt()
    {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> new NdAdvisorServerRunner().run("examples/Pricing.server", "Shipping", new Object[0], 1));
        assertEquals("Cannot find the service Shipping in the server configuration.", e.getMessage());
    }
}
