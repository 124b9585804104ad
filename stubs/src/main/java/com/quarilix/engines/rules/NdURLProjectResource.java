/* Stand-in for the rule engine (not rebuilt here): a project read (UTF-8) from a URL. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NdURLProjectResource extends NdDefProjectResource
{
    public NdURLProjectResource(String url, NdClassLoadingContext classLoadingContext) throws NdResourceException
    {
        super(read(url), classLoadingContext);
        setLocation(url);
    }

    private static String[] read(String url) throws NdResourceException
    {
        try (InputStream in = new URL(url).openStream()) {
            return NdResourceSource.convertToStringList(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new NdResourceException("cannot read project " + url, e);
        }
    }
}
