/* Stand-in for the rules repository (not rebuilt here): helpers on projects and their items. */
package com.quarilix.template.repository.util;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import java.io.File;

public class NdPromProjectUtil
{
    public static final int CONTENT_NONE = 0;
    public static final int CONTENT_ENTITY = 1;

    public static int getContentType(NdPromItem item)
    {
        return item.getItemContent() instanceof NdPromEntity ? CONTENT_ENTITY : CONTENT_NONE;
    }

    public static String getEntitySRLName(NdPromSrlEntityContent content)
    {
        return content.getSrlName();
    }

    /** When the project file was last written. */
    public static long getLastModifedTimestamp(NdPromRulesProject project) throws NdRepositoryException
    {
        File f = (File) project.getWorkspaceEntry();
        if (!f.exists())
            throw new NdRepositoryException(f.getPath());
        return f.lastModified();
    }

    /** Gives the project's provider context an extensible class loading context on top of the given one. */
    public static void installExtensibleClassLoadingContext(NdPromProject project, NdDefaultClassLoadingContext parent)
    {
        NdProviderContext pc = project.getTemplateManager().getProviderContext();
        pc.setClassLoadingContext(NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(pc.getSetOperationEngineInfo(), parent));
    }

    /** Reads every entry of the project again from its file. */
    public static void resetAllEntries(NdPromRulesProject project) throws NdRomException
    {
        project.revert();
    }

    /** Brings the project to the repository's latest state: the project file as it is now. */
    public static void update(NdPromRulesProject project) throws NdRomException
    {
        project.revert();
    }
}
