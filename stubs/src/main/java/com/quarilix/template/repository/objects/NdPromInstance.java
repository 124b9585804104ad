/* Stand-in for the rules repository (not rebuilt here): an instance of a template, made of named instantiation elements; project files hold none. */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromItemContent;

public interface NdPromInstance extends NdPromItemContent
{
    NdPromTemplate getTemplate();

    NdInstantiationElement[] getElements();

    /** The text the template generates for the named section of this instance. */
    String generateSection(String sectionName) throws NdTemplateException, NdTemplateResolveException;
}
