/*
 * Finds a rule service definition in the sample file repository and generates the Java deployment
 * for it. It compiles that output with the system compiler and then starts a simple RSD server,
 * which is expected to stop at the licence refusal. The locator ties a repository connection to a
 * project location and a definition location. It must be connected before the definition is looked
 * up. The server picks up the compiled classes through the thread's context class loader, which is
 * swapped only while start runs.
 */
package com.quarilix.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploygen.NdDeploymentSession;
import com.quarilix.server.deploygen.definitions.NdConfigDefinitionFactory;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rule service definition located in the sample project gives a stateless server; creating it
 * ends in the licence refusal.
 */
class NdSimpleRsdServerTest {

    @TempDir
    Path tmp;

    /**
     * The definition is addressed as the path Pricing/rsd inside the repository rooted at
     * examples/project.
     */
    private static NdRsdLocator locator(String rsd) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder("examples/project");
        return new NdRsdLocator(connection, new NdLocation(new String[] {"Pricing"}), new NdLocation(new String[] {"Pricing", rsd}));
    }

    @Test
    void locatesTheDefinitionAndStartsTheServerUpToTheLicenceCheck() throws Exception {
        NdDeploymentEnvironmentMgr mgr = new NdDeploymentEnvironmentMgr();
        NdRsdLocator locator = locator("PricingService");
        locator.connectToRepository();
        NdRuleServiceDefinition rsd = locator.lookupRuleServiceDefinition(mgr);
        assertEquals("subtotal", rsd.getEntryPoints()[0].getEntryPointId());
        // An unknown definition name is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> locator("NoSuchDefinition").lookupRuleServiceDefinition(mgr));

        // the Java deployment of the same definitions supplies the server class that the server configuration names
        NdConfigDefinitionFactory factory = new NdConfigDefinitionFactory(mgr);
        NdSystemDefinition system = factory.createSystemDefinition("Java");
        system.setTargetDirectory(tmp.resolve("gen").toString());
        // The defaults context combines the looked-up definition with the Java deployment and
        // system definitions. The system writes its sources under tmp/gen.
        NdDeploymentSession session = new NdDeploymentSession(mgr,
                new NdConfigDefaultsContextImpl(mgr, rsd, factory.createDeploymentDefinition("Java"), system));
        session.setContext((NdPromRulesProject) locator.getPromProject(), new NdRomSchemaSupport(locator.getPromProject().getRomConnectionContext().getSchemaManager()));
        // The session's context holds the PROM project and its schema support.
        session.generateDeployment();
        List<String> javac = new ArrayList<>(List.of("-d", tmp.toString(), "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> files = Files.walk(tmp.resolve("gen"))) {
            javac.addAll(files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
        }
        // The compiler's run returns 0 only when every generated source compiles. The classes are
        // written to tmp, using the test class path.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));

        NdSimpleRsdServer.SimpleRemoteDebuggingOptions debugging = new NdSimpleRsdServer.SimpleRemoteDebuggingOptions();
        debugging.connectionName = "debug";
        NdSimpleRsdServer server = new NdSimpleRsdServer(new NdDefaultClassLoadingContext(getClass().getClassLoader()),
                locator("PricingService"), false, debugging);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The parent is the previous context loader, so classes are still found there as well as
        // among the generated ones in tmp.
        try (URLClassLoader generated = new URLClassLoader(new URL[] {tmp.toUri().toURL()}, loader)) {
            Thread.currentThread().setContextClassLoader(generated);
            NdLocalServerException e = assertThrows(NdLocalServerException.class, server::start);
            assertTrue(e.getMessage().contains("Licence refused"), e.getMessage());
        } finally {
            // The earlier context loader is restored even if start does not throw as expected.
            Thread.currentThread().setContextClassLoader(loader);
        }
    }
}
