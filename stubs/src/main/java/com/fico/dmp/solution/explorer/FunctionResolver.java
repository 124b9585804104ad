/* Stand-in for the DMP hosting platform's function resolvers: they read the functions out of a solution's asset files. */
package com.fico.dmp.solution.explorer;

import com.fico.dmp.core.DMPException;
import com.fico.dmp.functions.FunctionUid;
import com.fico.dmp.functions.descriptor.FunctionDescriptor;
import com.fico.dmp.functions.descriptor.FunctionInputDescriptor;
import com.fico.dmp.manager.model.FunctionInstance;
import com.quarilix.engines.rules.NdStandInProject;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads asset files with its extension. A DMP would read DMN or BPMN models; here such a file holds the stand-in
 * rule-project format (examples/project), and each entry point is one function, named after it.
 */
public abstract class FunctionResolver
{
    private static final Map<String, String> JAVA_TYPES = Map.of("integer", "java.lang.Long", "real", "java.lang.Double",
        "string", "java.lang.String", "boolean", "java.lang.Boolean");
    private final String extension;

    protected FunctionResolver(String extension)
    {
        this.extension = extension;
    }

    List<FunctionInstance> resolve(File file) throws DMPException
    {
        List<FunctionInstance> functions = new ArrayList<>();
        if (!file.getName().endsWith(extension))
        {
            return functions;
        }
        NdStandInProject project;
        try (Reader in = new FileReader(file))
        {
            project = NdStandInProject.parse(in);
        }
        catch (IOException e)
        {
            throw new DMPException(file + ": " + e.getMessage());
        }
        for (NdStandInProject.EntryPoint ep : project.getEntryPoints())
        {
            StringBuilder declaration = new StringBuilder(ep.getName());
            ep.getParameters().forEach(p -> declaration.append(' ').append(p.getName()).append(':').append(p.getType()));
            declaration.append(':').append(ep.getReturnType()).append('=').append(ep.getExpression());
            String type = JAVA_TYPES.getOrDefault(ep.getReturnType(), "java.util.Map");
            functions.add(new FunctionInstance(new FunctionUid(ep.getName(), Integer.toHexString(declaration.toString().hashCode())),
                new FunctionDescriptor(List.of(new FunctionInputDescriptor(type))), args -> project.invoke(ep.getName(), args)));
        }
        return functions;
    }
}
