/* Stand-in for the template engine (not rebuilt here): writes XML text into a content section. */
package com.quarilix.template.engine;

public class XmlContentWriter
{
    public void write(String xml, NdContentSection section)
    {
        section.setText(xml);
    }
}
