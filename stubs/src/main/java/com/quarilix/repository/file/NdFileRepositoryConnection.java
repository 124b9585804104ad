/* Stand-in for the rules repository (not rebuilt here): a repository that is a folder of project files. */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdWorkspaceConnection;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NdFileRepositoryConnection extends NdWorkspaceConnection
{
    public static final String ARG_REPOSITORY_FOLDER = "com_quarilix_repository_repositoryfolder";
    public static final String ARG_DISABLE_INTERPOLATION = "com_quarilix_repository_disablevariableinterpolation";
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

    /** For server configurations, which set the folder afterwards. */
    public NdFileRepositoryConnection()
    {
        this(new Hashtable());
    }

    public NdFileRepositoryConnection(Hashtable connectionArgs)
    {
        super(connectionArgs);
    }

    /** The folder as configured, variable references such as ${HOME} left in place. */
    public String getRawRepositoryFolder()
    {
        return (String) getConnectionArgs().get(ARG_REPOSITORY_FOLDER);
    }

    /** The folder with each ${name} replaced by that system property or environment variable, unless interpolation is disabled. */
    public String getRepositoryFolder()
    {
        String raw = getRawRepositoryFolder();
        if (raw == null || Boolean.TRUE.equals(getConnectionArgs().get(ARG_DISABLE_INTERPOLATION)))
            return raw;
        Matcher m = VARIABLE.matcher(raw);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String value = System.getProperty(m.group(1), System.getenv(m.group(1)));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(sb).toString();
    }

    public void setRepositoryFolder(String folder)
    {
        getConnectionArgs().put(ARG_REPOSITORY_FOLDER, folder);
    }

    public String getRepositoryName()
    {
        String name = super.getRepositoryName();
        return name != null ? name : getRepositoryFolder();
    }
}
