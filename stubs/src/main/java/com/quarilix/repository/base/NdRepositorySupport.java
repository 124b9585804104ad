/* Stand-in for the rules repository (not rebuilt here): entry attributes, kept beside an entry's file in "<file>.innovator_attbs" (java.util.Properties). */
package com.quarilix.repository.base;

import com.quarilix.util.crypto.NdPasswordDecryptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class NdRepositorySupport
{
    public static final String ATTRIBUTES_SUFFIX = ".innovator_attbs";

    /** The attribute's value, or null; workspaceEntry is the entry's file. */
    public static String getAttributeValue(Object workspaceEntry, String name) throws NdRepositoryException
    {
        return readAttributes((File) workspaceEntry).getProperty(name);
    }

    public static Properties readAttributes(File entry) throws NdRepositoryException
    {
        Properties p = new Properties();
        File f = new File(entry.getPath() + ATTRIBUTES_SUFFIX);
        if (f.isFile())
        {
            try (InputStream in = new FileInputStream(f))
            {
                p.load(in);
            }
            catch (IOException e)
            {
                throw new NdRepositoryException(f.getPath(), e);
            }
        }
        return p;
    }

    /** Sets each attribute; a null value removes it. */
    public static void writeAttributes(File entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
    {
        Properties p = readAttributes(entry);
        for (NdRepositoryEntryAttribute a : attributes)
        {
            if (a.getAttbValue() == null)
                p.remove(a.getAttbId());
            else
                p.setProperty(a.getAttbId(), a.getAttbValue());
        }
        File f = new File(entry.getPath() + ATTRIBUTES_SUFFIX);
        try (OutputStream out = new FileOutputStream(f))
        {
            p.store(out, null);
        }
        catch (IOException e)
        {
            throw new NdRepositoryException(f.getPath(), e);
        }
    }

    public static boolean isPasswordEncrypted(String password)
    {
        return password != null && password.startsWith(NdPasswordDecryptor.ENCRYPTED_PREFIX);
    }
}
