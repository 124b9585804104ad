/*
 * Runs NdAdvisorServerRunner on the sample Pricing configuration and on a project compiled into a
 * temporary directory. Building the sample server fails with a local server exception whose
 * deepest cause is the licence refusal. A service name missing from the configuration is rejected
 * with an IllegalArgumentException before any server is built. The script form runs a named script
 * from a compiled .adb and captures System.out to read what the script prints.
 */
package com.quarilix.server.deploy.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.objects.base.ProductScope;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.ProbeException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runner loads the sample server configuration, picks the server kind from its factory and
 * builds the server, which the licence check refuses; "-c" runs a named script of a compiled project.
 */
class NdAdvisorServerRunnerTest
{
    @Test
    void buildingTheSampleServerEndsInTheLicenceRefusal()
    {
        // The string arguments are handed to the Pricing service.
        NdLocalServerException e = assertThrows(NdLocalServerException.class,
            () -> new NdAdvisorServerRunner().run("examples/Pricing.server", "Pricing", new Object[] {"3", "2.5"}, 1));
        // Unlike the MTS test, which stops at the first ProbeException, this walks to the
        // outermost cause and requires that deepest cause to be the ProbeException.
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
        // The message names the missing service exactly as it was given.
        assertEquals("Cannot find the service Shipping in the server configuration.", e.getMessage());
    }

    @Test
    void aNamedScriptOfACompiledProjectRunsAndAnUnknownOneIsNotFound(@TempDir Path dir) throws Exception
    {
        String adb = dir.resolve("Hello.adb").toString();
        NdAdvisorProjectCompiler compiler = new NdAdvisorProjectCompiler();
        compiler.setClassLoadingContext(NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
            new ProductScope("nd.advisor.devutil"), null));
        // The project is compiled first, so the runner has a .adb to load.
        compiler.compileAdvisorProject("examples/project/Hello.adv", adb, 1, true, true, false);

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The PrintStream flushes automatically, so everything the script prints is in the buffer
        // when run returns.
        System.setOut(new PrintStream(buffer, true));
        try {
            new NdAdvisorServerRunner().run(adb, 1, "boxes", 1);
        } finally {
            // Restoring the saved stream in finally keeps later tests printing to the real console
            // even if run throws.
            System.setOut(out);
        }
        // The script "boxes" prints 3; trim removes the line separator.
        assertEquals("3", buffer.toString().trim());
        // "Boxes" differs from "boxes" only in case and is not found, so the script lookup
        // distinguishes case.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new NdAdvisorServerRunner().run(adb, 1, "Boxes", 1));
        assertEquals("Unable to find the script Boxes.", e.getMessage());
    }
}
