package com.quarilix.server.deploy.dmp.functions;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.ProbeException;

import java.util.List;

import org.junit.jupiter.api.Test;

/** A business knowledge model bound to its rules server deployment: init, eval and shutdown. */
class NdDMPBusinessKnowledgeModelDeploymentTest
{
    /** The server class Pricing_ser.server names (referenced so that it is compiled with the test). */
    static final Class<?> SERVER = NdDMPFunctionStatelessServer.class;

    /** A generated BKM class: its server configuration is a classpath resource. */
    static class PricingBkm extends NdDMPBusinessKnowledgeModelDeployment
    {
        @Override
        protected String getServerConfigFilePath()
        {
            return "com/quarilix/server/deploy/dmp/functions/Pricing_ser.server";
        }
    }

    static boolean refused(Throwable e)
    {
        for (; e != null; e = e.getCause())
            if (e instanceof ProbeException)
                return true;
        return false;
    }

    @Test
    void initAndEvalEndInTheLicenceRefusal()
    {
        PricingBkm bkm = new PricingBkm();
        assertTrue(refused(assertThrows(NdWrappedRuntimeException.class, () -> bkm.init(null))));
        // The deployment tries to create its server again on each call.
        assertTrue(refused(assertThrows(NdWrappedRuntimeException.class, () -> bkm.eval(null, List.of(3, 2.5)))));
        bkm.shutdown();
    }
}
