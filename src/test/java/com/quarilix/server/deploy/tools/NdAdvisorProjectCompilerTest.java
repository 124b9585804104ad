/*
 * Each test works in a fresh temporary directory holding a copy of Pricing.server and its rules
 * file under project/. The compiler is created with default options and a class loading context
 * for the nd.advisor.devutil product scope. The first test compiles the server deployment and
 * checks the non-empty .adb and the serialized configuration that points to it. The second test
 * parses "-project" arguments and compiles that project file. The third test shows that compiling
 * the initial session state has to build the server, fails at the licence check and writes no
 * state file.
 */
package com.quarilix.server.deploy.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.objects.base.ProductScope;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.rules.NdRulesServiceConfig;
import com.quarilix.server.rules.NdSerializedRulesProjectLoaderFactory;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project compiler compiles the sample server's project through the engine stand-in into an
 * .adb beside the project and writes a _ser.server that loads it (what "-server Pricing.server" does),
 * and compiles a project file given with "-project".
 */
class NdAdvisorProjectCompilerTest
{
    @TempDir
    Path dir;

    private NdAdvisorProjectCompiler compiler;

    @BeforeEach
    void copySampleAndCreateCompiler() throws Exception
    {
        // The rules file is kept under project/ beside the server file, the same layout as under
        // examples, so the copied server's project path still resolves.
        Files.createDirectories(dir.resolve("project"));
        Files.copy(Path.of("examples/Pricing.server"), dir.resolve("Pricing.server"));
        Files.copy(Path.of("examples/project/Pricing.rules"), dir.resolve("project/Pricing.rules"), StandardCopyOption.REPLACE_EXISTING);
        compiler = new NdAdvisorProjectCompiler(new NdAdvisorProjectCompilerOptions());
        compiler.setClassLoadingContext(NdExtensibleClassLoadingContextSupport.newExtensibleClassLoadingContext(
            new ProductScope("nd.advisor.devutil"), null));
    }

    @Test
    void aServerDeploymentIsCompiledIntoAnAdbAndASerializedServerConfig() throws Exception
    {
        String server = dir.resolve("Pricing.server").toString();
        String output = dir.resolve("Pricing_ser.server").toString();
        compiler.compileServerDeployment(server, output, 1, true, true, false);

        // The .adb is written beside the rules file, in the project directory.
        assertTrue(Files.size(dir.resolve("project/Pricing.adb")) > 0);
        // The first service of the written configuration is a rules service whose serialized
        // project loader holds the path to the compiled project.
        NdRulesServiceConfig service = (NdRulesServiceConfig)
            NdServerConfigLoader.getDefaultServerConfigLoader().load(output).getServiceConfig(0);
        NdSerializedRulesProjectLoaderFactory loader =
            service.getRulesServiceAgentFactoryFactory().getSerializedRulesProjectLoaderFactory();
        // Passing the path through File turns it into the platform's separator, so
        // "project/Pricing.adb" matches "project" + File.separator + "Pricing.adb" on any system;
        // the path stays relative to the server file.
        assertEquals("project" + File.separator + "Pricing.adb", new File(loader.getProject()).getPath());
    }

    @Test
    void aProjectFileGivenWithMinusProjectIsCompiledIntoAnAdb() throws Exception
    {
        String project = Files.copy(Path.of("examples/project/Hello.adv"), dir.resolve("Hello.adv")).toString();
        NdAdvisorProjectCompiler.ProjectCompilerArguments args =
            new NdAdvisorProjectCompiler.ProjectCompilerArguments(new String[] {"-project", project});
        assertNull(args.getExtraArgs());
        // The project path is read back from the parsed arguments, as the command line would
        // supply it.
        compiler.compileAdvisorProject(args.getStringArg("-project"), dir.resolve("Hello.adb").toString(), 1, true, true, false);
        assertTrue(Files.size(dir.resolve("Hello.adb")) > 0);
    }

    @Test
    void theInitialSessionStateNeedsAServerAndEndsInTheLicenceRefusal() throws Exception
    {
        String server = dir.resolve("Pricing.server").toString();
        String state = dir.resolve("Pricing_init.ser").toString();
        // The state compile builds the server from the configuration, so it fails at the licence
        // check.
        NdLocalServerException e = assertThrows(NdLocalServerException.class,
            () -> compiler.compileInitialStateForServerDeployment(server, state, null, false));
        assertTrue(e.getMessage().contains("Licence refused"), e.getMessage());
        // The failure leaves no state file behind.
        assertFalse(Files.exists(Path.of(state)));
    }
}
