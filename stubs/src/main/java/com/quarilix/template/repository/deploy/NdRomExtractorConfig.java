/* Stand-in for the rules repository (not rebuilt here): the configuration of the extractor that selects what of a project is deployed (a bean, so server configurations can hold one). */
package com.quarilix.template.repository.deploy;

public class NdRomExtractorConfig
{
    private NdRomExtractorFactory romExtractorFactory;

    public NdRomExtractorFactory getRomExtractorFactory()
    {
        return romExtractorFactory;
    }

    public void setRomExtractorFactory(NdRomExtractorFactory romExtractorFactory)
    {
        this.romExtractorFactory = romExtractorFactory;
    }
}
