/*
 * Loads the sample rule service, deployment and system definitions and binds them to the Pricing
 * project of a file repository in examples/project. With these it validates and generates an
 * NdDeploymentSession for each environment the manager reports. setUp prepares process-wide state
 * that the tests rely on: the external template folder, two system properties, the environment
 * manager and the repository connection; tearDown clears the properties and the template setting.
 * session builds one session for one environment, writing into that environment's own subfolder of
 * the shared temporary folder. Other tests check single pieces: a Java build that compiles,
 * sessions without a system definition, the JSON REST config generator, loading a template over
 * HTTP, a validator message and the XSD filter for web services.
 */
package com.quarilix.server.deploygen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.environments.NdJsonRestfulDeploymentEnvironment;
import com.quarilix.server.deploygen.generation.NdConfigGenerator;
import com.quarilix.server.deploygen.generation.NdDeploymentFileMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.server.deploygen.validation.NdDeploymentValidationException;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.server.qdeployer.filegen.NdQDeployerXsdSchemaFilterExtra;
import com.quarilix.server.rules.NdRulesServiceDebugConfig;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample definitions of examples/deploygen for the sample project, validated and generated
 * for every registered deployment environment.
 */
class NdDeploymentSessionTest {

    /**
     * Shared by all tests of the class; each environment writes to a subfolder named after it, and
     * the Java subfolder may already hold another test's output.
     */
    @TempDir
    static Path tmp;

    private static NdDeploymentEnvironmentMgr mgr;
    private static NdRomConnectionContext repository;

    @BeforeAll
    static void setUp() throws Exception {
        // the templates are read from the resource folder; COBOL needs its product install, C its setting
        String ref = NdQDeployerTemplateLoader.class.getResource("/templates/qdeployer/PrefixDManager.java").getFile();
        NdQDeployerTemplateLoader.setTemplateExternalResourceDirs(new String[] {new File(ref).getParentFile().getParentFile().getParent()});
        // The product home property points at a folder holding only a one-line
        // NdStrings.properties written here.
        Path cobol = Files.createDirectories(tmp.resolve("cobol"));
        Files.writeString(cobol.resolve("NdStrings.properties"), "7=1\n");
        System.setProperty("nd.product.11.home", cobol.toString());
        System.setProperty("nd.cCodeGen", "true");
        mgr = new NdDeploymentEnvironmentMgr();
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder("examples/project");
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(connection);
        manager.connect();
        repository = manager.getConnectionContext();
    }

    @AfterAll
    static void tearDown() {
        // Clearing both properties keeps them from leaking into later test classes in the same
        // JVM.
        System.clearProperty("nd.product.11.home");
        System.clearProperty("nd.cCodeGen");
        NdQDeployerTemplateLoader.setTemplateExternalResourceDirs(null);
    }

    private static Object load(String file) throws Exception {
        return new NdConfigDefinitionLoader(mgr).loadConfigDefinition(Files.readString(Path.of(file)));
    }

    private static NdDeploymentSession session(String environment, NdDeploymentDefinition deployment) throws Exception {
        NdRuleServiceDefinition service = (NdRuleServiceDefinition) load("examples/project/Pricing.PricingService.rsd");
        NdSystemDefinition system = (NdSystemDefinition) load("examples/deploygen/PricingSystem.xml");
        // For COBOL and C only the first entry point is kept.
        if ("COBOL".equals(environment) || "C".equals(environment)) {
            // native code is generated for one entry point
            service.setEntryPoint(new NdDeployRulesServiceEntryPointConfig[] {service.getEntryPoints()[0]});
        }
        deployment.setDeploymentEnvironment(environment);
        system.setDeploymentEnvironment(environment);
        // Output goes to tmp/<environment>, which is where the later file checks look.
        system.setTargetDirectory(tmp.resolve(environment).toString());
        NdDeploymentSession session = new NdDeploymentSession(mgr, new NdConfigDefaultsContextImpl(mgr, service, deployment, system));
        // The project is looked up by the single-name location "Pricing" under the repository
        // root.
        NdRomProject project = (NdRomProject) repository.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"}));
        session.setContext((NdPromRulesProject) repository.getProjectFactory().createProject(project),
                new NdRomSchemaSupport(repository.getSchemaManager()));
        return session;
    }

    @Test
    void generatesTheDeploymentOfEveryEnvironment() throws Exception {
        // assertArrayEquals also checks the order, so a new environment must be added to the
        // expected array at the position the manager reports it.
        assertArrayEquals(new String[] {"C", "COBOL", "EJB_webservice", "EJBinline", "Java", "MDB", "POJO_Restful_webservice",
                "POJO_webservice", "Provider_webservice", "RMA_POJO_function", "RMA_POJO_webservice", "RMA_webservice"},
                mgr.getSupportedEnvironments());
        for (String environment : mgr.getSupportedEnvironments()) {
            // A fresh deployment definition for each environment, because session sets the
            // environment on it.
            NdDeploymentSession session = session(environment, (NdDeploymentDefinition) load("examples/deploygen/PricingDeployment.xml"));
            // Every environment, COBOL and C included, must pass validation before generation is
            // tried.
            session.validate();
            if ("COBOL".equals(environment) || "C".equals(environment)) {
                // the generator compiles the project and asks the engine for native source, which the stand-in refuses
                NdServerException e = assertThrows(NdServerException.class, session::generateDeployment);
                assertTrue(e.getMessage().contains("generates no source code"), e.getMessage());
                continue;
            }
            session.generateDeployment();
            String[] files = session.getDeploymentFilePaths();
            // At least two files per environment, and each reported path must exist as a regular
            // file.
            assertTrue(files.length >= 2, environment);
            for (String file : files) {
                assertTrue(new File(file).isFile(), environment + ": " + file);
            }
        }
        // the generated session bean reads its server configuration from this env-entry
        assertTrue(Files.readString(tmp.resolve("EJBinline/PricingDescript.xml")).contains(
                "<env-entry-name>ndconfig.server</env-entry-name>\n        <env-entry-type>java.lang.String</env-entry-type>\n"
                + "        <env-entry-value>Pricing.server</env-entry-value>"));
    }

    @Test
    void generatedJavaDeploymentCompiles() throws Exception {
        // This session is generated without validate being called first.
        NdDeploymentSession session = session("Java", (NdDeploymentDefinition) load("examples/deploygen/PricingDeployment.xml"));
        session.generateDeployment();
        // The first four arguments are -d, its folder, -cp and the class path; the source files
        // follow them.
        List<String> args = new ArrayList<>(List.of("-d", Files.createDirectories(tmp.resolve("classes")).toString(),
                "-cp", System.getProperty("java.class.path")));
        // try-with-resources closes the stream returned by Files.walk.
        try (Stream<Path> files = Files.walk(tmp.resolve("Java"))) {
            args.addAll(files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()));
        }
        // skip(4) drops the four options, so exactly these two source names, sorted, must remain.
        assertEquals(List.of("PricingClient.java", "PricingServer.java"),
                args.stream().skip(4).map(f -> new File(f).getName()).sorted().collect(Collectors.toList()));
        // The generated sources are compiled against the test's class path and must compile with
        // no other classes.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // The written server file names the generated server class.
        assertTrue(Files.readString(tmp.resolve("Java/Pricing.server")).contains("<JavaName>example.pricing.PricingServer</JavaName>"));
    }

    @Test
    void deploymentWithoutASystemDefinitionIsWrappedUpWithRemoteDebuggingAndListsItsFiles() throws Exception {
        NdRomProject project = (NdRomProject) repository.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"}));
        NdDeploymentSession session = null;
        // The loop leaves session pointing at the last environment, RMA_webservice, whose model
        // the file check below uses.
        for (String environment : new String[] {"Java", "EJB_webservice", "RMA_webservice"}) {
            NdDeploymentDefinition deployment = (NdDeploymentDefinition) load("examples/deploygen/PricingDeployment.xml");
            deployment.setDeploymentEnvironment(environment);
            deployment.getRemoteDebuggingOptions().setEnabled(true);
            // The system definition is null.
            session = new NdDeploymentSession(mgr, new NdConfigDefaultsContextImpl(mgr,
                    (NdRuleServiceDefinition) load("examples/project/Pricing.PricingService.rsd"), deployment, null));
            session.setContext((NdPromRulesProject) repository.getProjectFactory().createProject(project),
                    new NdRomSchemaSupport(repository.getSchemaManager()));
            session.setFileSelected("Prefix.server", true);
            // without system options the debugger connection keeps the debug config's defaults
            NdRulesServiceDebugConfig debug = session.getQDeployerModel().getServerConfig().getDeployRulesServiceConfig()[0]
                    .getRulesServiceDebugConfig();
            // With remote debugging enabled, the port stays -1 in every environment; the
            // environment name is the failure message.
            assertEquals(-1, debug.getConnectionPort(), environment);
        }
        // Both folder arguments are the temporary folder, and the resolved map's keys must be
        // exactly these two file names.
        Map files = new NdDeploymentFileMgr(session.getQDeployerModel(), session.getDeploymentDefinition(), null)
                .getResolvedFiles(tmp.toString(), tmp.toString());
        assertEquals(Set.of("Prefix.server", "PrefixTitleService.wsdl"), files.keySet());
    }

    @Test
    void jsonRestfulConfigGeneratorNamesItsDelegateServer() throws Exception {
        // The context is used only to hand its definitions to the generator.
        NdConfigDefaultsContextImpl context = new NdConfigDefaultsContextImpl(mgr,
                (NdRuleServiceDefinition) load("examples/project/Pricing.PricingService.rsd"),
                (NdDeploymentDefinition) load("examples/deploygen/PricingDeployment.xml"),
                (NdSystemDefinition) load("examples/deploygen/PricingSystem.xml"));
        NdRomProject project = (NdRomProject) repository.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"}));
        // The environment is created directly rather than taken from the manager.
        NdConfigGenerator generator = new NdJsonRestfulDeploymentEnvironment().createConfigGenerator(
                (NdPromRulesProject) repository.getProjectFactory().createProject(project), context.getRuleServiceDefinition(),
                context.getDeploymentDefinition(), context.getSystemDefinition());
        // The server factory of the generated configuration must name NdStatelessServer.
        assertEquals(NdStatelessServer.class.getName(),
                generator.getServerConfigGenerator().createServerConfig(null).getServerFactory().getJavaName());
    }

    @Test
    void templateServedOverHttpIsLoadedWhole() throws Exception {
        // a template that the class path serves from an HTTP code base, whose stream holds only part of it at first
        String template = "class Prefix { }\n".repeat(200000);
        // Port 0 takes any free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/templates/qdeployer/Big.java", exchange -> {
            byte[] body = template.getBytes(StandardCharsets.UTF_8);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                // Passing -1 sends headers with no body, which is the answer to a HEAD request.
                exchange.sendResponseHeaders(200, -1);
            } else {
                // The declared length is the byte count, so the client knows when the body ends.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The parent is null, so resources come only from the HTTP code base and the bootstrap
        // loader.
        try (URLClassLoader codeBase = new URLClassLoader(new URL[] {new URL("http://localhost:" + server.getAddress().getPort() + "/")}, null)) {
            // The thread's context loader is switched only around the load and is restored in
            // finally, so later tests keep the original.
            Thread.currentThread().setContextClassLoader(codeBase);
            // The server answers only under /templates/qdeployer/, so the bare name must be
            // resolved to that path.
            String loaded = new NdQDeployerTemplateLoader(null).loadTemplate("Big.java");
            // Comparing with equals keeps a multi-megabyte string out of the failure message,
            // which gives both lengths instead.
            assertTrue(template.equals(loaded), loaded.length() + " of " + template.length() + " characters");
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
            server.stop(0);
        }
    }

    @Test
    void definitionWithAnEmptyRequiredFieldGivesTheValidatorsMessage() throws Exception {
        // An empty ServerConfigFileName is inserted before every ClassNamePrefix tag, so the
        // sample must contain that tag.
        String xml = Files.readString(Path.of("examples/deploygen/PricingDeployment.xml"))
                .replace("<ClassNamePrefix>", "<ServerConfigFileName></ServerConfigFileName><ClassNamePrefix>");
        NdDeploymentSession session = session("Java", (NdDeploymentDefinition) new NdConfigDefinitionLoader(mgr).loadConfigDefinition(xml));
        NdDeploymentValidationException e = assertThrows(NdDeploymentValidationException.class, session::validate);
        // The message must match exactly, including the tab and the name
        // NdCodeGenerationOptionsWithDefaults.
        assertEquals("The deployment definitions have these problems:\n"
                + "\tNdCodeGenerationOptionsWithDefaults: property serverConfigFileName has the invalid value \"\".", e.getMessage());
    }

    @Test
    void schemaOfAWebServiceKeepsAnAnnotationAndDropsTheInlineType() throws Exception {
        String element = "<xs:annotation><xs:documentation>units</xs:documentation></xs:annotation>";
        // qty carries an annotation and an inline simple type restricting nonNegativeInteger.
        String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:p\"><xs:complexType name=\"Order\">"
                + "<xs:sequence><xs:element name=\"qty\">" + element + "<xs:simpleType><xs:restriction base=\"xs:nonNegativeInteger\"/>"
                + "</xs:simpleType></xs:element></xs:sequence></xs:complexType></xs:schema>";
        String out = new NdQDeployerXsdSchemaFilterExtra().transformSchema(xsd);
        // The inline type is replaced by type="xs:int" on the element, and the annotation stays as
        // its only child.
        assertTrue(out.contains("<xs:element name=\"qty\" type=\"xs:int\">" + element + "</xs:element>"), out);
    }
}
