/*
 * Loads the sample examples/ndconfig.dmanager and checks values from its config objects. It then
 * saves a copy and checks that reloading the copy writes the same text. Other cases expect
 * NdDeploymentManagerException when writing to /dev/full, for an unknown class tag, and for an
 * unknown property, whose root-cause message names both the class and the property. The sample
 * path is relative, so the tests must run from the folder that holds examples.
 */
package com.quarilix.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.server.deploy.manager.NdDeploymentManagerException;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading the sample .dmanager file into its config objects and writing it back. */
class NdDeploymentManagerConfigLoaderTest
{
    /**
     * Under JUnit's default lifecycle, each test method gets a new test instance and so a fresh
     * reference here.
     */
    private final NdDeploymentManagerConfigLoader loader = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader();

    @Test
    void sampleLoadsWritesAndLoadsBackEqual(@TempDir Path dir) throws Exception
    {
        NdDeploymentManagerConfig config = loader.load("examples/ndconfig.dmanager");

        assertEquals("DeploymentManager", config.getName());
        // Without an explicit base file path, the folder of the file stands in for it.
        assertEquals(new File("examples").getCanonicalPath(), config.getBaseFilePath());
        // Index 0 picks the first server manager defined in the file.
        NdDeploymentManagerServerManagerFactory serverManager = config.getDeploymentManagerServerManagerFactory(0);
        assertEquals("PricingServerManager", serverManager.getServerManagerName());
        assertEquals("1099", serverManager.getConnectionPort());
        assertEquals("Pricing", config.getRulesProjectLoaderFactory(0).getId());
        assertEquals("INFO", config.getLoggerConfig(0).getLogLevel());

        String copy = dir.resolve("copy.dmanager").toString();
        NdDeploymentManagerConfigWriter writer = NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter();
        // save returns the written text, which is compared below with a save of the reloaded
        // config into a StringWriter.
        String written = writer.save(copy, config);
        NdDeploymentManagerConfig reloaded = loader.load(copy);
        // The copy does not pin the sample's folder: it resolves against its own.
        assertEquals(dir.toFile().getCanonicalPath(), reloaded.getBaseFilePath());
        assertEquals(written, writer.save(new StringWriter(), reloaded));
    }

    @Test
    void savingToAFullDiskFails() throws Exception
    {
        NdDeploymentManagerConfig config = loader.load("examples/ndconfig.dmanager");
        // /dev/full can be opened, but every write to it fails for lack of space, so the write
        // error must surface as NdDeploymentManagerException.
        assertThrows(NdDeploymentManagerException.class, () -> NdDeploymentManagerConfigWriter.getDefaultDeploymentManagerConfigWriter().save("/dev/full", config));
    }

    @Test
    void unknownClassIsRefused()
    {
        NdDeploymentManagerException e = assertThrows(NdDeploymentManagerException.class, () -> loader.load(new String[] {
            "<DeploymentManagerConfig><DeploymentManagerFactory><NoSuchFactory/></DeploymentManagerFactory></DeploymentManagerConfig>"}));
        // The failed class lookup must remain the root of the exception chain.
        assertInstanceOf(ClassNotFoundException.class, NdServerConfigLoaderTest.rootCause(e));
    }

    @Test
    void unknownPropertyIsRefused()
    {
        NdDeploymentManagerException e = assertThrows(NdDeploymentManagerException.class, () -> loader.load(new String[] {
            "<DeploymentManagerConfig><Name>dm</Name><Colour>red</Colour></DeploymentManagerConfig>"}));
        assertEquals("com.quarilix.server.config.NdDeploymentManagerConfig has no property Colour",
            NdServerConfigLoaderTest.rootCause(e).getMessage());
    }
}
