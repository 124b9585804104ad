/* Stand-in for the rule engine (not rebuilt here): a project read from a UTF-8 file. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NdFileProjectResource extends NdDefProjectResource implements NdFileResource
{
    public NdFileProjectResource(String path, NdClassLoadingContext classLoadingContext) throws NdResourceException
    {
        super(read(path), classLoadingContext);
        setLocation(path);
    }

    private static String[] read(String path) throws NdResourceException
    {
        try {
            return NdResourceSource.convertToStringList(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new NdResourceException("cannot read project " + path, e);
        }
    }
}
