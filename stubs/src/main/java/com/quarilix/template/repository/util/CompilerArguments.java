/* Stand-in for the rules repository (not rebuilt here): command-line arguments of the project tools, with the repository project arguments they share. */
package com.quarilix.template.repository.util;

import com.quarilix.objects.base.ProductScope;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.util.NdClassLoadingContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CompilerArguments
{
    public static final String ARG_REPOSITORY = "-repository";
    public static final String ARG_USER = "-user";
    public static final String ARG_PASSWORD = "-password";
    public static final String ARG_PROJECT_DIRECTORY = "-projectDirectory";
    public static final String ARG_PROJECT_NAME = "-projectName";
    /** The arguments every tool accepts: a project file (-project) or the repository project arguments. */
    protected static final String[] BASE_ARG_NAMES = {"-project", ARG_REPOSITORY, ARG_USER, ARG_PASSWORD, ARG_PROJECT_DIRECTORY, ARG_PROJECT_NAME};

    private final Map<String, Object> args = new LinkedHashMap<>();
    private final List<String> extraArgs = new ArrayList<>();

    protected CompilerArguments()
    {
    }

    /** "-name value" gives a value, "-name" alone (next is another -name or the end) a flag; a name given twice collects a Vector. */
    protected CompilerArguments(String[] argv)
    {
        List<String> allowed = Arrays.asList(getAllowedArgNames());
        for (int i = 0; i < argv.length; i++)
        {
            String name = argv[i];
            if (!allowed.contains(name))
            {
                extraArgs.add(name);
                continue;
            }
            Object value = i + 1 < argv.length && !argv[i + 1].startsWith("-") ? argv[++i] : Boolean.TRUE;
            Object old = args.get(name);
            if (old instanceof Vector)
                ((Vector) old).addElement(value);
            else if (old != null)
                args.put(name, new Vector(Arrays.asList(old, value)));
            else
                args.put(name, value);
        }
    }

    protected String[] getAllowedArgNames()
    {
        return BASE_ARG_NAMES;
    }

    /** The arguments that are not allowed names, or null when there are none. */
    public String[] getExtraArgs()
    {
        return extraArgs.isEmpty() ? null : extraArgs.toArray(new String[0]);
    }

    public boolean hasArg(String name)
    {
        return args.containsKey(name);
    }

    /** A String, Boolean.TRUE for a flag, or a Vector when given more than once. */
    public Object getArgValue(String name)
    {
        return args.get(name);
    }

    /** The (first) value; null for a flag or a missing name. */
    public String getStringArg(String name)
    {
        Object v = args.get(name);
        if (v instanceof Vector)
            v = ((Vector) v).elementAt(0);
        return v instanceof String ? (String) v : null;
    }

    public String getProjectDirectory()
    {
        return getStringArg(ARG_PROJECT_DIRECTORY);
    }

    public String getProjectName()
    {
        return getStringArg(ARG_PROJECT_NAME);
    }

    /** A project argument given without its value, or null. */
    public String getProjectError()
    {
        for (String n : new String[] {ARG_PROJECT_DIRECTORY, ARG_PROJECT_NAME})
            if (hasArg(n) && getStringArg(n) == null)
                return n + " needs a value";
        return null;
    }

    public boolean hasProjectError()
    {
        return getProjectError() != null;
    }

    /** The connection arguments of a folder repository; empty without -repository. */
    public Hashtable readProjectArguments()
    {
        Hashtable h = new Hashtable();
        if (!hasArg(ARG_REPOSITORY))
            return h;
        if (getStringArg(ARG_REPOSITORY) == null)
            throw new IllegalArgumentException(ARG_REPOSITORY + " needs a folder");
        h.put(NdFileRepositoryConnection.ARG_REPOSITORY_FOLDER, getStringArg(ARG_REPOSITORY));
        if (getStringArg(ARG_USER) != null)
            h.put(NdRepositoryConnection.ARG_USERNAME, getStringArg(ARG_USER));
        if (getStringArg(ARG_PASSWORD) != null)
            h.put(NdRepositoryConnection.ARG_PASSWORD, getStringArg(ARG_PASSWORD));
        return h;
    }

    /** Connects to the folder repository and opens the project named in the directory; the scope does not matter to the stand-in. */
    public static NdPromProject importRomProject(Hashtable connectionArgs, String directory, String projectName,
        NdClassLoadingContext classLoadingContext, ProductScope scope) throws NdRomException
    {
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(new NdFileRepositoryConnection(connectionArgs));
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        NdRomDirectory root = context.getRoot();
        NdRomEntry entry = root == null ? null : root.lookupEntry(NdLocationFactory.createLocation(directory + "/" + projectName));
        if (!(entry instanceof NdRomProject))
            throw new NdRomException("no project " + projectName + " in " + directory);
        NdPromProject project = context.getProjectFactory().createProject((NdRomProject) entry);
        project.getTemplateManager().getProviderContext().setClassLoadingContext(classLoadingContext);
        return project;
    }
}
