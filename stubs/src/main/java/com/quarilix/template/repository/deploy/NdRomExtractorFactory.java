/* Stand-in for the rules repository (not rebuilt here): makes the extractor class it names (a public no-argument constructor). */
package com.quarilix.template.repository.deploy;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

public class NdRomExtractorFactory implements NdClassLoadingContextConsumer
{
    private String javaName;
    private NdClassLoadingContext classLoadingContext;

    public String getJavaName()
    {
        return javaName;
    }

    public void setJavaName(String javaName)
    {
        this.javaName = javaName;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    public NdRomExtractor newExtractor(NdRomExtractorConfig config, NdRomConnectionContext context) throws NdRomException
    {
        try
        {
            return (NdRomExtractor) NdDefaultClassLoadingContext.classForName(classLoadingContext, javaName).getConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new NdRomException(javaName, e);
        }
    }
}
