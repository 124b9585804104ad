/* Stand-in for the rules repository (not rebuilt here): reads a repository configuration file (java.util.Properties format). */
package com.quarilix.repository.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NdRepositoryConfigLoader
{
    public static NdRepositoryConfigLoader getDefaultRepositoryConfigLoader()
    {
        return new NdRepositoryConfigLoader();
    }

    public NdRepositoryConfig load(String path) throws NdRepositoryConfigException
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path))
        {
            p.load(in);
        }
        catch (IOException e)
        {
            throw new NdRepositoryConfigException(path, e);
        }
        return new NdRepositoryConfig(p);
    }
}
