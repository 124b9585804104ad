/* Stand-in for the rules repository (not rebuilt here): reads an extractor config: an XML element whose "class" attribute names the extractor. */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class NdRomExtractorConfigLoader
{
    private final NdClassLoadingContext classLoadingContext;

    private NdRomExtractorConfigLoader(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    public static NdRomExtractorConfigLoader getDefaultRomExtractorConfigLoader(NdClassLoadingContext classLoadingContext)
    {
        return new NdRomExtractorConfigLoader(classLoadingContext);
    }

    public NdRomExtractorConfig load(StringBuffer xml) throws NdRomException
    {
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new NdRomException("extractor config", e);
        }
        String className = root.getAttribute("class");
        if (className.length() == 0)
            throw new NdRomException("extractor config <" + root.getTagName() + "> has no class attribute");
        NdRomExtractorFactory factory = new NdRomExtractorFactory();
        factory.setJavaName(className);
        factory.setClassLoadingContext(classLoadingContext);
        NdRomExtractorConfig config = new NdRomExtractorConfig();
        config.setRomExtractorFactory(factory);
        return config;
    }
}
