/* Stand-in for the rules repository (not rebuilt here): the directory an item of content type 3 stands for. */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;

public class PromItemDirectoryUtil
{
    /** Null: items of a project file hold content, none stands for a directory. */
    public static NdRomDirectory getDirectory(NdPromItem item) throws NdRomException
    {
        Object c = item.getItemContent();
        return c instanceof NdRomDirectory ? (NdRomDirectory) c : null;
    }
}
