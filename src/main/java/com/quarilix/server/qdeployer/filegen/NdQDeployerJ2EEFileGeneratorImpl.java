/*
 * Supplies the values and conditional blocks that templates ask for when generating EJB-style
 * deployment files. appendTemplateDirectories builds a vendor-specific template directory from the
 * deployment model and records it for getVendorRelativePath. include captures the copy
 * destination, manifest path and excluded-jar list, and isExcluded, isIncluded, copydest and
 * manipath read them back, so include must run first or they see null. Connection arguments and
 * dynamic values come from the EJB environment's tag list, with password entries passed through
 * decryptPassword.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.server.qdeployer.NdEJBDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.crypto.NdEncryptionCipher;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdPasswordDecryptor;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NdQDeployerJ2EEFileGeneratorImpl
    extends NdQDeployerJavaFileGeneratorImpl
{
    protected String _copydestination;
    protected String _manifestpath;
    protected String[] _excludeJars;

    /**
     * Set only by appendTemplateDirectories, so getVendorRelativePath returns null until that has
     * run.
     */
    private String vendorPath;

    @Override
    protected void appendTemplateDirectories(NdQDeployerModel dep_model, Vector paths)
    {
        //  base addition
        String path = dep_model.getDeploymentEnvironmentDirectory();

        //  addition for subtype sub-directory
        String subtypedir = dep_model.getDeploymentEnvironmentSubTypeSubDirectory();
        // A null or empty subtype adds no segment, which avoids a doubled slash in the path.
        if ((subtypedir != null) && (subtypedir.length() != 0))
        {
            path = path + "/" + subtypedir;
        }

        //  addition from server class
        path = path + "/" + dep_model.getDeploymentCode().getDirFromServerClass();

        //  we are at the highest directory generating files
        //  append for the vendor
        path = path + "/vendor/";

        // Example: directory "env", subtype "sub", server directory "ejb" and vendor "v" give
        // "env/sub/ejb/vendor/v". The cast requires the model's environment to be EJB deployment
        // details.
        vendorPath = path + ((NdEJBDeploymentEnvironmentDetails) dep_model.getDeploymentEnvironment()).getVendor();
        paths.addElement(vendorPath);
    }

    @Override
    public String getVendorRelativePath()
    {
        return vendorPath;
    }

    public String deployScriptName()
    {
        return getFileNameFromTemplate("PrefixDeploy.bat");
    }

    public String setenvScriptName()
    {
        return getFileNameFromTemplate("PrefixSetenv.bat");
    }

    public String vendor()
    {
        return ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getVendor();
    }

    @Override
    public String include(NdGenerator.CommandAttributes cattrs)
    {
        // Both fields are overwritten on every include, becoming null when the attribute is
        // absent.
        _copydestination = cattrs.getProperty("copydest");
        _manifestpath = cattrs.getProperty("manipath");

        String val = cattrs.getProperty("excluded");

        // Unlike the two fields above, the excluded list is replaced only when the attribute is
        // present and yields at least one token; otherwise the previous array is kept.
        if (val != null)
        {
            // Consecutive commas produce no empty tokens, so "a,, b" becomes ["a", "b"].
            StringTokenizer st = new StringTokenizer(val, ",");
            Vector vals = new Vector();

            while (st.hasMoreTokens())
            {
                vals.addElement(st.nextToken().trim());
            }

            if (vals.size() > 0)
            {
                _excludeJars = new String[vals.size()];
                vals.copyInto(_excludeJars);
            }
        }

        return super.include(cattrs);
    }

    /**
     * Matching is exact and case-sensitive against the list captured by include.
     */
    public boolean isExcluded(String jarName)
    {
        if ((_excludeJars == null) || (_excludeJars.length == 0))
        {
            return false;
        }

        for (int i = 0; i < _excludeJars.length; i++)
        {
            if (jarName.equals(_excludeJars[i]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Emits the enclosed template body unless the jar named by the "jarName" attribute is on the
     * excluded list.
     */
    public String isIncluded(NdGenerator.GeneratorSource gs, NdGenerator.CommandAttributes cattrs)
    {
        String jarName = cattrs.getProperty("jarName");

        if (isExcluded(jarName))
            return "";
        else
            return generate(gs);
    }

    public String isPmmlExecJarIncluded(NdGenerator.GeneratorSource gs, NdGenerator.CommandAttributes cattrs)
    {
        try
        {
            NdQDeployerExtractor ex = getDeploymentDetails().getExtractor();
            // The body is generated only when the project has PMML executor groups; repository and
            // template errors are rethrown unchecked.
            if (ex.projectHasPmmlExecutorGroups())
            {
                return generate(gs);
            }
            return "";
        }
        catch (NdRomException rex)
        {
            throw new NdWrappedRuntimeException(rex);
        }
        catch (NdTemplateException tex)
        {
            throw new NdWrappedRuntimeException(tex);
        }
    }

    public String copydest()
    {
        return _copydestination;
    }

    public String manipath()
    {
        return _manifestpath;
    }

    /**
     * Builds a Java argument list for URL, context factory, user name and password. Example:
     * EJBURL "u" and EJBUserName "admin" with the others absent gives "u" quoted, null, "admin"
     * quoted, null.
     */
    public String ejbConnectionArgs()
    {
        StringBuffer sb = new StringBuffer();
        String value = null;

        String vendor = ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getVendor();
        Hashtable tagList = ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getTagList();
        value = (String) tagList.get("EJBURL");

        sb.append((value != null) ? ("\"" + value + "\"") : ("null"));
        sb.append(", ");

        value = (String) tagList.get("EJBContextFactory");
        sb.append((value != null) ? ("\"" + value + "\"") : ("null"));
        sb.append(", ");

        value = (String) tagList.get("EJBUserName");
        sb.append((value != null) ? ("\"" + value + "\"") : ("null"));
        sb.append(", ");

        value = (String) tagList.get("EJBPassword");
        // A present password is decrypted before quoting; an absent one yields the literal null.
        sb.append( (value == null) ? ((String) tagList.get("EJBPassword") != null ? "\"\"" : "null")  : ("\"" + decryptPassword(value) + "\""));

        return sb.toString();
        
    }

    /**
     * Returns the input unchanged when it is not flagged as encrypted, or when there is no
     * extractor, project or encryption manager.
     */
    protected String decryptPassword(String password)
    {
    	if (!NdRepositorySupport.isPasswordEncrypted(password))
    	{
    		return password;
    	}

        String decryPassword = password;
        try
        {
            NdQDeployerExtractor extractor = getDeploymentDetails().getExtractor();
            if(extractor != null && extractor.getProject() != null )
            {
                NdPromProject project = extractor.getProject();
                if (project.getWorkspace().getEncryptionManager() != null)
                {
                    NdEncryptionCipher cipher = project.getWorkspace().getEncryptionManager().getEncryptionCipher();
                    try
                    {
                    	decryPassword = NdPasswordDecryptor.decrypt(cipher, password);
                    }
                    catch (NdEncryptionCipherException signleExp)
                    {
                        // A cipher failure falls back to the stored text instead of stopping
                        // generation.
                        decryPassword = password;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any other failure while reaching the workspace's cipher is rethrown unchecked.
            throw new NdWrappedRuntimeException(e);
        }

        return decryPassword;
    }

    public String dynamicValue(NdGenerator.CommandAttributes cattrs)
    {
        String val = "unknown";

        String tag = getAttribute(cattrs.getProperty("name"), val);
        String returnVal = val;

        if (tag != null)
        {
            Hashtable tagList = ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getTagList();
            // A tag missing from the tag list gives null here.
            returnVal = (String) tagList.get(tag);
            // The check ignores case, so tags such as "EJBPassword" or "DBPASSWORD" are decrypted.
            if (tag.toLowerCase().endsWith("password"))
            {
                returnVal = decryptPassword(returnVal);
            }
        }

        return returnVal;
    }
}
