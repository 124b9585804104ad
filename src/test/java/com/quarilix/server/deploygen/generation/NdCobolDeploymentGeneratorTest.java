/*
 * Runs the COBOL generator and then the C generator over the sample project with the same service
 * and deployment definitions. In each turn, generateCode is first called with all of the service's
 * entry points and must throw NdConfigurationException. It is then called with only the first
 * entry point, which gets past that check and must end in NdCompilationException saying no source
 * code is generated. tearDown clears the two system properties the test sets, so later tests run
 * without them.
 */
package com.quarilix.server.deploygen.generation;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** COBOL and C code generation for an entry point of the sample project. */
class NdCobolDeploymentGeneratorTest {

    /**
     * The temporary folder serves both as the product home and as the output folder of
     * generateCode.
     */
    @TempDir
    Path tmp;

    @AfterEach
    void tearDown() {
        System.clearProperty("nd.product.11.home");
        System.clearProperty("nd.cCodeGen");
    }

    @Test
    void generatesForASingleEntryPointThroughTheRuleEngine() throws Exception {
        // COBOL needs its product install, C its setting
        Files.writeString(tmp.resolve("NdStrings.properties"), "7=1\n");
        System.setProperty("nd.product.11.home", tmp.toString());
        System.setProperty("nd.cCodeGen", "true");
        NdDeploymentEnvironmentMgr mgr = new NdDeploymentEnvironmentMgr();
        NdConfigDefinitionLoader loader = new NdConfigDefinitionLoader(mgr);
        // Unlike the builder test, the service and the repository here are read in place from
        // examples/project.
        NdRuleServiceDefinition service = (NdRuleServiceDefinition) loader.loadConfigDefinition(
                Files.readString(Path.of("examples/project/Pricing.PricingService.rsd")));
        NdDeploymentDefinition deployment = (NdDeploymentDefinition) loader.loadConfigDefinition(
                Files.readString(Path.of("examples/deploygen/PricingDeployment.xml")));
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder("examples/project");
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(connection);
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        NdPromRulesProject project = (NdPromRulesProject) context.getProjectFactory().createProject(
                (NdRomProject) context.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"})));
        // Kept so that each loop turn can restore the full set after the previous turn narrowed it
        // to one entry point.
        NdDeployRulesServiceEntryPointConfig[] both = service.getEntryPoints();

        for (NdDeploymentCodeGenerator generator : new NdDeploymentCodeGenerator[] {
                new NdCobolDeploymentGenerator(project), new NdCDeploymentGenerator(project)}) {
            // The environment name follows the generator: C for NdCDeploymentGenerator, COBOL for
            // the other.
            deployment.setDeploymentEnvironment(generator instanceof NdCDeploymentGenerator ? "C" : "COBOL");
            // Needed on the second turn, because the first turn left the service with a single
            // entry point.
            service.setEntryPoint(both);
            // createWithDefaults is called afresh for each attempt, so the two calls do not share
            // one derived deployment.
            assertThrows(NdConfigurationException.class, () -> generator.generateCode(service, deployment.createWithDefaults(null), tmp.toString()));
            service.setEntryPoint(new NdDeployRulesServiceEntryPointConfig[] {both[0]});
            // the project compiles; the engine stand-in then declines to write native source
            NdCompilationException e = assertThrows(NdCompilationException.class,
                    () -> generator.generateCode(service, deployment.createWithDefaults(null), tmp.toString()));
            // The message check separates this failure from a compile error in the project itself.
            assertTrue(e.getMessage().contains("generates no source code"), e.getMessage());
        }
    }
}
