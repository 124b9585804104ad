/*
 * Runs a solution function through NdDecisionModelerDMPFunctionExecutionFacadeImpl, using the
 * assets folder named by a system property, then checks that a wrong descriptor hash finds no
 * function. The test first lists the folder's functions with a DMPSolutionExplorer to learn the
 * hash of subtotal. It then compiles a one-line rules project to get the script context that
 * execute takes. clear removes the property after each test so that it does not reach other tests.
 */
package com.quarilix.server.deploy.dmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.NdStringProjectResource;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fico.dmp.solution.explorer.DMPSolutionExplorer;
import com.fico.dmp.solution.explorer.source.FileDirectorySource;
import com.fico.modeler.fdmnresolver.DMNFunctionResolver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A solution function executed through the facade under the DMP stand-in (assets folder with a .dmn model). */
class NdDecisionModelerDMPFunctionExecutionFacadeImplTest
{
    @AfterEach
    void clear()
    {
        System.clearProperty("_DMP_FUNCTION_EXECUTION_ASSETS_DIR_PATH");
    }

    @Test
    void executesSolutionFunctionAndConvertsItsOutput(@TempDir Path assets) throws Exception
    {
        // Copied as Pricing.dmn into the folder that both the explorer below and the facade read;
        // the test expects it to define subtotal.
        Files.copy(Paths.get("examples/project/Pricing.rules"), assets.resolve("Pricing.dmn"));
        System.setProperty("_DMP_FUNCTION_EXECUTION_ASSETS_DIR_PATH", assets.toString());
        DMPSolutionExplorer explorer = new DMPSolutionExplorer(new FileDirectorySource(assets.toFile()), null);
        explorer.registerFunctionResolver(new DMNFunctionResolver());
        // A function uid's string form carries the descriptor hash after '#'; split("#")[1] keeps
        // that part, which execute takes as its third argument.
        String hash = explorer.listFunctions().stream().filter(f -> f.getUid().getFunctionId().equals("subtotal"))
            .findFirst().get().getUid().toString().split("#")[1];
        // The rules-side caller's context: a compiled agent, whose class loading context loads the output types.
        NdRuleAgent agent = new NdRuleAgent(new NdStringProjectResource(new String[] {"project Caller"},
            new NdDefaultClassLoadingContext(Thread.currentThread(), getClass().getClassLoader())));
        agent.loadProject();
        agent.compile();
        NdScriptContext context = agent.getRulesServiceScriptContext();

        NdDecisionModelerDMPFunctionExecutionFacadeImpl facade = new NdDecisionModelerDMPFunctionExecutionFacadeImpl();
        // With arguments 3 and 2.5, subtotal gives 7.5, returned as a one-element list.
        assertEquals(List.of(7.5), facade.execute(context, "subtotal", hash, List.of(3, 2.5)));
        // Another descriptor hash is another function: none is found.
        NdWrappedRuntimeException e = assertThrows(NdWrappedRuntimeException.class,
            () -> facade.execute(context, "subtotal", "0", List.of(3, 2.5)));
        assertTrue(e.getMessage().contains("No DMP function with id subtotal was found."), e.getMessage());
    }
}
