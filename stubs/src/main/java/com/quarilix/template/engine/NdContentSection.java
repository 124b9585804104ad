/* Stand-in for the template engine (not rebuilt here): a named section of generated content; a project file is generated whole as the "adv" section. */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdDefResource;

public class NdContentSection
{
    private String text = "";

    public String generate() throws NdTemplateException
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /** The sections generated once per deployment descriptor as class providers; the project file format has none. */
    public static String[] getClassProviderSectionNames()
    {
        return new String[0];
    }

    /** Generated sections are loaded as resources built from text. */
    public static String getStringResourceClassName(String sectionName)
    {
        return NdDefResource.class.getName();
    }

    /** The section name is the extension of its resource's location. */
    public static String getResourceLocationExtension(String sectionName)
    {
        return sectionName;
    }
}
