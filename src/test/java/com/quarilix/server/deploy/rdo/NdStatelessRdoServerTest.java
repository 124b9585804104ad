/*
 * Calls process on anonymous subclasses of the RDO server over Pricing.server, passing
 * BAnythingPool objects as the parameters. In the first test the call reaches the licence check,
 * and process answers with a BAnything whose Method entry is the method name and whose Error entry
 * holds the refusal. The second test overrides invokeService to echo its service id and arguments.
 * This shows that the parameters pool is passed on as the only service argument and that the
 * service's result comes back from process unchanged.
 */
package com.quarilix.server.deploy.rdo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brokat.twister.BAnything;
import com.brokat.twister.BAnythingPool;

import org.junit.jupiter.api.Test;

/**
 * The RDO object as its host calls it: process hands the call to the stateless deployment and answers
 * with the host's failure result when the call fails, here at the licence check.
 */
class NdStatelessRdoServerTest
{
    @Test
    void processAnswersTheLicenceRefusalAsTheFailureOfTheMethod()
    {
        NdStatelessRdoServer rdo = new NdStatelessRdoServer("examples/Pricing.server") { };
        BAnything result = rdo.process("Pricing", new BAnythingPool(), new BAnythingPool());
        assertEquals("Pricing", result.get("Method"));
        assertTrue(String.valueOf(result.get("Error")).contains("Licence refused"), String.valueOf(result.get("Error")));
        // destructor returns null here.
        assertNull(rdo.destructor(new BAnythingPool(), new BAnythingPool()));
    }

    @Test
    void processHandsTheParametersToTheServiceAndAnswersWithItsResult()
    {
        NdStatelessRdoServer rdo = new NdStatelessRdoServer("examples/Pricing.server") {
            @Override
            protected Object invokeService(String serviceId, String serviceType, String serviceMethod, Object[] argv)
            {
                BAnything result = new BAnything();
                result.put("Service", serviceId);
                // The argument array is cloned so that the recorded arguments stay as they were at
                // the call.
                result.put("Arguments", argv.clone());
                return result;
            }
        };
        BAnything quantity = new BAnything();
        quantity.put("value", 3);
        BAnythingPool parameters = new BAnythingPool();
        parameters.put("quantity", quantity);

        BAnything result = rdo.process("Pricing", parameters, new BAnythingPool());

        assertEquals("Pricing", result.get("Service"));
        // The parameters pool itself is the only element of the argument array that reaches
        // invokeService.
        assertArrayEquals(new Object[] {parameters}, (Object[]) result.get("Arguments"));
    }
}
