/*
 * Builds a deployment session for the sample Pricing rule service in the Provider_webservice
 * environment and runs the Java WSDL model generator on the session's deployment model, then
 * checks the WSDL text. connect sets up shared state once: the external template folder, the
 * environment manager and a file repository connection to examples/project. generate reuses that
 * state on each call, loads fresh definitions from the sample files and writes each run's output
 * to a new subfolder of the class's temporary folder. The tests check how entry points map to RPC
 * operations with XSD-typed parts, and that an entry point taking a project class is refused.
 */
package com.quarilix.server.deploy.webservice.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModelGenerator;
import com.quarilix.server.deploygen.NdDeploymentSession;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdEditableDynamicConfig;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.environments.NdJavaDeploymentEnvironment;
import com.quarilix.server.deploygen.environments.NdProviderWSDeploymentEnvironment;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The WSDL model of the sample rule service (examples/project, examples/deploygen) deployed as a provider web
 * service, generated from the deployment session's model as the deployment generator does.
 */
class NdWsdlDefinitionModelGeneratorImplTest
{
    /** Loaded by name (the sample's environments and the generator): compiled with the test. */
    static final Class<?>[] BY_NAME = {NdJavaDeploymentEnvironment.class, NdProviderWSDeploymentEnvironment.class,
        NdWsdlDefinitionModelGeneratorImpl.class};
    @TempDir
    static Path tmp;
    static NdDeploymentEnvironmentMgr mgr;
    static NdRomConnectionContext repository;

    @BeforeAll
    static void connect() throws Exception
    {
        // ref is .../templates/qdeployer/PrefixDManager.java, and going up three levels gives the
        // folder that holds templates; this works only while the resources are plain files, not
        // inside a jar.
        String ref = NdQDeployerTemplateLoader.class.getResource("/templates/qdeployer/PrefixDManager.java").getFile();
        NdQDeployerTemplateLoader.setTemplateExternalResourceDirs(new String[] {new File(ref).getParentFile().getParentFile().getParent()});
        mgr = new NdDeploymentEnvironmentMgr();
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        // The path is relative, so the tests must run from the project root.
        connection.setRepositoryFolder("examples/project");
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(connection);
        manager.connect();
        repository = manager.getConnectionContext();
    }

    @AfterAll
    static void disconnect()
    {
        // Clears the static template setting so that later test classes in the same JVM get the
        // default lookup.
        NdQDeployerTemplateLoader.setTemplateExternalResourceDirs(null);
    }

    static Object load(String file) throws Exception
    {
        // The loader picks the definition type from the XML, and callers cast the result to the
        // type they expect.
        return new NdConfigDefinitionLoader(mgr).loadConfigDefinition(Files.readString(Path.of(file)));
    }

    /** The WSDL of the sample service plus the given entry points, for a web server on localhost:8080. */
    static String generate(NdDeployRulesServiceEntryPointConfig... more) throws Exception
    {
        NdRuleServiceDefinition service = (NdRuleServiceDefinition) load("examples/project/Pricing.PricingService.rsd");
        // With n own entry points and one extra, copyOf gives n + 1 slots, the last one null, and
        // arraycopy then fills slot n with the extra.
        NdDeployRulesServiceEntryPointConfig[] entryPoints = Arrays.copyOf(service.getEntryPoints(), service.getEntryPoints().length + more.length);
        System.arraycopy(more, 0, entryPoints, service.getEntryPoints().length, more.length);
        service.setEntryPoint(entryPoints);
        NdDeploymentDefinition deployment = (NdDeploymentDefinition) load("examples/deploygen/PricingDeployment.xml");
        NdSystemDefinition system = (NdSystemDefinition) load("examples/deploygen/PricingSystem.xml");
        // The deployment and the system definitions must both name the same environment.
        deployment.setDeploymentEnvironment("Provider_webservice");
        system.setDeploymentEnvironment("Provider_webservice");
        // A new subfolder on every call keeps one test's generated files apart from another's.
        system.setTargetDirectory(Files.createTempDirectory(tmp, "wsdl").toString());
        NdSystemEnvironmentSettings settings = system.getEnvironmentSettings();
        // Host and Port end up in the soap:address, and WebServiceNamespace becomes the
        // targetNamespace, as the first test checks.
        String[][] values = {{"Host", "localhost"}, {"Port", "8080"}, {"WebServiceNamespace", "urn:pricing"}};
        NdEditableDynamicConfig[] vendorSettings = new NdEditableDynamicConfig[values.length];
        for (int i = 0; i < values.length; i++) {
            vendorSettings[i] = new NdEditableDynamicConfig();
            vendorSettings[i].setName(values[i][0]);
            vendorSettings[i].setValue(values[i][1]);
        }
        settings.setVendorSetting(vendorSettings);
        system.setEnvironmentSettings(settings);
        NdDeploymentSession session = new NdDeploymentSession(mgr, new NdConfigDefaultsContextImpl(mgr, service, deployment, system));
        // The project is looked up by the single-name location "Pricing" under the repository
        // root.
        NdRomProject project = (NdRomProject) repository.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"}));
        session.setContext((NdPromRulesProject) repository.getProjectFactory().createProject(project),
                           new NdRomSchemaSupport(repository.getSchemaManager()));
        // Called before the model is read; its result is not used.
        session.getDeploymentFiles();
        NdWsdlDefinitionModelGenerator generator = NdWsdlDefinitionModelGenerator.newInstanceForJava();
        generator.generateModel(session.getQDeployerModel());
        // Dropping whitespace between tags lets the assertions match element sequences regardless
        // of indentation.
        return generator.getWsdlDefinitionModel().getWSDLContent().replaceAll(">\\s+<", "><");
    }

    @Test
    void entryPointsBecomeRpcOperationsWithSchemaTypedParts() throws Exception
    {
        String wsdl = generate();
        assertTrue(wsdl.contains("name=\"PricingPricingServer\" targetNamespace=\"urn:pricing\""), wsdl);
        // Parts follow the parameter order and carry XSD types, and a response's single part is
        // named return.
        assertTrue(wsdl.contains("<message name=\"subtotalRequest\"><part name=\"quantity\" type=\"xsd:long\"></part>"
            + "<part name=\"unitPrice\" type=\"xsd:double\"></part></message>"), wsdl);
        assertTrue(wsdl.contains("<message name=\"isBulkResponse\"><part name=\"return\" type=\"xsd:boolean\">"), wsdl);
        assertTrue(wsdl.contains("<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"), wsdl);
        // The address combines the Host and Port settings with the server and service names.
        assertTrue(wsdl.contains("<soap:address location=\"http://localhost:8080/PricingPricingServer/PricingPricingService\"/>"), wsdl);
    }

    @Test
    void projectClassParameterIsRejectedWithItsPosition() throws Exception
    {
        // An extra entry point, discountRate, whose only parameter has the project class Order and
        // which returns real.
        NdSrlInvocationFunctional functional = new NdSrlInvocationFunctional();
        functional.setSrlName("discountRate");
        functional.setSrlArgumentType(new String[] {"Order"});
        functional.setSrlReturnType("real");
        NdDeployRulesServiceEntryPointConfig discountRate = new NdDeployRulesServiceEntryPointConfig("discountRate");
        discountRate.setSrlInvocationFunctional(functional);
        NdServerException e = assertThrows(NdServerException.class, () -> generate(discountRate));
        // The message counts parameter positions from 1.
        assertTrue(e.getMessage().contains("Parameter 1 of entry point discountRate has the type Order"), e.getMessage());
    }
}
