/* Stand-in for the DMP hosting platform's solution explorer (com.fico.dmp.solution.explorer.DMPSolutionExplorer): lists the functions its source holds. */
package com.fico.dmp.solution.explorer;

import com.fico.dmp.core.DMPException;
import com.fico.dmp.manager.model.FunctionInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DMPSolutionExplorer
{
    private final SolutionSource source;
    private final List<FunctionResolver> resolvers = new ArrayList<>();

    public DMPSolutionExplorer(SolutionSource source, LocalSolutionCacheProvider cache)
    {
        this.source = source;
    }

    public void registerFunctionResolver(FunctionResolver resolver)
    {
        resolvers.add(resolver);
    }

    /** The functions the registered resolvers find in the source's files, file by file. */
    public List<FunctionInstance> listFunctions() throws DMPException
    {
        List<FunctionInstance> functions = new ArrayList<>();
        for (File file : source.listFiles())
        {
            for (FunctionResolver resolver : resolvers)
            {
                functions.addAll(resolver.resolve(file));
            }
        }
        return functions;
    }
}
