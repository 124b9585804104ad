/*
 * Loads examples/Pricing.server with the default server config loader and checks values along its
 * service, agent, project and entry point configs. It then saves, reloads and compares the written
 * text. The other tests expect NdServerException in five cases: an unknown class, an unknown
 * property unless AllowUnusedValues is set, a non-numeric priority, a server without any service,
 * and a write to /dev/full. Each checks the root cause found by rootCause, which the deployment
 * manager test in this package also uses.
 */
package com.quarilix.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.engines.rules.java.NdRulesJavaValueMapper;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.rules.NdRulesServiceAgentFactoryFactory;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading the sample .server file into its config objects and writing it back. */
class NdServerConfigLoaderTest
{
    /** The value mapper the writer builds to read its configuration, named only by string (referenced so that it is compiled). */
    static final Class<?> VALUE_MAPPER = NdRulesJavaValueMapper.class;
    /**
     * Under JUnit's default lifecycle, each test method gets a new instance and so a fresh
     * reference here.
     */
    private final NdServerConfigLoader loader = NdServerConfigLoader.getDefaultServerConfigLoader();

    @Test
    void sampleLoadsWritesAndLoadsBackEqual(@TempDir Path dir) throws Exception
    {
        NdServerConfig config = loader.load("examples/Pricing.server");

        // The sample must load as the rules server subclass; index 0 is its first service.
        NdDeployRulesServiceConfig service = assertInstanceOf(NdDeployRulesServerConfig.class, config).getDeployRulesServiceConfig(0);
        assertEquals("com.quarilix.server.deploy.NdStatelessServer", config.getServerFactory().getJavaName());
        // The project path is resolved against the folder of the .server file.
        assertEquals(new File("examples").getCanonicalPath(), service.getBaseFilePath());
        NdRulesServiceAgentFactoryFactory agents = service.getRulesServiceAgentFactoryFactory();
        assertEquals("project/Pricing.rules", agents.getRulesProjectLoaderFactory().getProject());
        // The first entry point of the client context must invoke the SRL function subtotal.
        assertEquals("subtotal", service.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig(0)
            .getSrlInvocationFunctional().getSrlName());

        String copy = dir.resolve("copy.server").toString();
        String written = NdServerConfigWriter.getDefaultServerConfigWriter().save(copy, config);
        NdServerConfig reloaded = loader.load(copy);
        // Writing the reloaded config must give the same text as the first save did.
        assertEquals(written, NdServerConfigWriter.getDefaultServerConfigWriter().save(new StringWriter(), reloaded));
    }

    @Test
    void unknownClassIsRefused()
    {
        NdServerException e = assertThrows(NdServerException.class,
            () -> loader.load(new String[] {"<ServerConfig><ServerFactory><NoSuchFactory/></ServerFactory></ServerConfig>"}));
        assertInstanceOf(ClassNotFoundException.class, rootCause(e));
    }

    @Test
    void unknownPropertyIsRefusedUnlessUnusedValuesAreAllowed() throws Exception
    {
        NdServerException e = assertThrows(NdServerException.class,
            () -> loader.load(new String[] {"<ServerConfig><Name>s</Name><Colour>red</Colour></ServerConfig>"}));
        assertTrue(rootCause(e).getMessage().contains("Colour"), rootCause(e).getMessage());

        // Set inside the configuration itself, AllowUnusedValues makes the loader skip Colour
        // while still keeping Name.
        NdServerConfig config = loader.load(new String[] {
            "<ServerConfig><AllowUnusedValues>true</AllowUnusedValues><Name>s</Name><Colour>red</Colour></ServerConfig>"});
        assertEquals("s", config.getName());
    }

    @Test
    void valueOfWrongTypeIsRefused()
    {
        NdServerException e = assertThrows(NdServerException.class,
            () -> loader.load(new String[] {"<ServerConfig><ServerThreadGroupMaxPriority>high</ServerThreadGroupMaxPriority></ServerConfig>"}));
        // The message must quote the rejected value "high".
        assertTrue(rootCause(e).getMessage().contains("high"), rootCause(e).getMessage());
    }

    @Test
    void serverFileWithoutServiceIsRefused(@TempDir Path dir) throws Exception
    {
        Path file = Files.writeString(dir.resolve("empty.server"), "<ServerConfig><Name>Empty</Name></ServerConfig>");
        NdServerException e = assertThrows(NdServerException.class, () -> loader.load(file.toString()));
        // The check for a service must fail with the server's name in the message.
        assertEquals("Server Empty does not define any service.", rootCause(e).getMessage());
    }

    @Test
    void savingToAFullDiskFails() throws Exception
    {
        NdServerConfig config = loader.load("examples/Pricing.server");
        // Every write to /dev/full fails for lack of space, and the writer must report that as
        // NdServerException.
        assertThrows(NdServerException.class, () -> NdServerConfigWriter.getDefaultServerConfigWriter().save("/dev/full", config));
    }

    /**
     * Follows getCause until none is left; the check against t itself stops at an exception that
     * names itself as its own cause. For example, an NdServerException wrapping a
     * ClassNotFoundException returns the ClassNotFoundException.
     */
    static Throwable rootCause(Throwable t)
    {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
