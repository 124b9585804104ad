/*
 * Holds the names of deployment template files as public string constants, plus one static check,
 * typeValidForOS, that decides whether a template name belongs on the running operating system.
 * The names are grouped into run, build and copy scripts; Java, J#, C# and Visual Basic source
 * variants; EJB classes and descriptors; .NET web service files; and web service sources. Other
 * classes compare these constants against lists of template names, so the exact spelling of each
 * string is what matters, and several constants hold the same string.
 */
package com.quarilix.server.qdeployer;

import com.quarilix.util.NdSystemProperties;

public class NdQDeployerDeploymentFileTypes {
    public static final String TEMPLATE_ARS_DESCRIPTOR                       = "Prefix.server";
    public static final String TEMPLATE_DM_DESCRIPTOR                        = "Prefix.dmanager";
    public static final String TEMPLATE_RUN_BATCH                            = "PrefixRun.bat";
    /**
     * Holds the same string as TEMPLATE_BAT_BUILD, so a list that holds one of them also answers
     * true for the other in any contains or equals check.
     */
    public static final String TEMPLATE_BUILD_BATCH                          = "PrefixBuild.bat";
    public static final String TEMPLATE_ASSY_COPY_BATCH                      = "PrefixCopyAssemblies.bat";
    public static final String TEMPLATE_RUN_SHELL                            = "PrefixRun.sh";
    public static final String TEMPLATE_BUILD_SHELL                          = "PrefixBuild.sh";
    public static final String TEMPLATE_DEP_GUIDE                            = "PrefixDepGuide.html";
    public static final String TEMPLATE_INVOKER_MAPPER_ENTRY_POINT_RESULT    = "PrefixEntryPointResult.java";
    /**
     * The Java template and its .jsl, .cs and .vb siblings share one base name and differ only by
     * extension. The server, client, DManager, runner and config factory groups follow the same
     * pattern.
     */
    public static final String TEMPLATE_INVOKER_MAPPER_ENTRY_POINT_RESULT_JSHARP    = "PrefixEntryPointResult.jsl";
    public static final String TEMPLATE_INVOKER_MAPPER_ENTRY_POINT_RESULT_CSHARP    = "PrefixEntryPointResult.cs";
    public static final String TEMPLATE_INVOKER_MAPPER_ENTRY_POINT_RESULT_VISUALBASIC = "PrefixEntryPointResult.vb";
    public static final String TEMPLATE_SERVER                               = "PrefixServer.java";
    public static final String TEMPLATE_SERVER_JSHARP                        = "PrefixServer.jsl";
    public static final String TEMPLATE_SERVER_CSHARP                        = "PrefixServer.cs";
    public static final String TEMPLATE_SERVER_VISUALBASIC                   = "PrefixServer.vb";
    public static final String TEMPLATE_CLIENT                               = "PrefixClient.java";
    public static final String TEMPLATE_CLIENT_JSHARP                        = "PrefixClient.jsl";
    public static final String TEMPLATE_CLIENT_CSHARP                        = "PrefixClient.cs";
    public static final String TEMPLATE_CLIENT_VISUALBASIC                   = "PrefixClient.vb";
    public static final String TEMPLATE_PROCESSOR                            = "PrefixProcessor.java";
    public static final String TEMPLATE_DMANAGER_DOTNET                      = "PrefixDManager.dotNET";
    public static final String TEMPLATE_DMANAGER                             = "PrefixDManager.java";
    public static final String TEMPLATE_DMANAGER_JSHARP                      = "PrefixDManager.jsl";
    /**
     * The J#, C# and Visual Basic solution constants all hold the same PrefixDManager.sln string,
     * so the three languages cannot be told apart by solution file name alone.
     */
    public static final String TEMPLATE_DMANAGER_JSHARP_SLN                  = "PrefixDManager.sln";
    public static final String TEMPLATE_DMANAGER_JSHARP_PROJ                 = "PrefixDManager.vjsproj";
    /**
     * Declared as Object rather than String, like the two other PROJ_USER constants, so passing it
     * where a String is required needs a cast. Equality checks against String names, such as
     * Vector.contains, still compare the text.
     */
    public static final Object TEMPLATE_DMANAGER_JSHARP_PROJ_USER            = "PrefixDManager.vjsproj.user";
    public static final String TEMPLATE_DMANAGER_CSHARP                      = "PrefixDManager.cs";
    public static final String TEMPLATE_DMANAGER_CSHARP_SLN                  = "PrefixDManager.sln";
    public static final String TEMPLATE_DMANAGER_CSHARP_PROJ                 = "PrefixDManager.csproj";
    public static final Object TEMPLATE_DMANAGER_CSHARP_PROJ_USER            = "PrefixDManager.csproj.user";
    public static final String TEMPLATE_DMANAGER_VISUALBASIC                 = "PrefixDManager.vb";
    public static final String TEMPLATE_DMANAGER_VISUALBASIC_SLN             = "PrefixDManager.sln";
    public static final String TEMPLATE_DMANAGER_VISUALBASIC_PROJ            = "PrefixDManager.vbproj";
    public static final Object TEMPLATE_DMANAGER_VISUALBASIC_PROJ_USER       = "PrefixDManager.vbproj.user";
    public static final String TEMPLATE_LOADER                               = "PrefixLoader.java";
    public static final String TEMPLATE_RUNNER                               = "PrefixRunner.java";
    public static final String TEMPLATE_RUNNER_JSHARP                        = "PrefixRunner.jsl";
    public static final String TEMPLATE_RUNNER_CSHARP                        = "PrefixRunner.cs";
    public static final String TEMPLATE_RUNNER_VISUALBASIC                   = "PrefixRunner.vb";
    public static final String TEMPLATE_SERVER_CONFIG_FACTORY                = "PrefixServerConfigFactory.java";
    public static final String TEMPLATE_SERVER_CONFIG_FACTORY_JSHARP         = "PrefixServerConfigFactory.jsl";
    public static final String TEMPLATE_SERVER_CONFIG_FACTORY_CSHARP         = "PrefixServerConfigFactory.cs";
    public static final String TEMPLATE_SERVER_CONFIG_FACTORY_VISUALBASIC    = "PrefixServerConfigFactory.vb";
    public static final String TEMPLATE_SERVER_CONFIG_BATCH                  = "PrefixNdServerConfigSerializer.bat";
    public static final String TEMPLATE_SERVER_CONFIG_SHELL                  = "PrefixNdServerConfigSerializer.sh";

    // EJB relevant:
    public static final String TEMPLATE_BUSINESS = "PrefixTitleBusiness.java";
    /**
     * This is one of five names the EJB details class requires before it accepts a template set.
     * The other four are TEMPLATE_BUSINESS, TEMPLATE_REMOTE, TEMPLATE_BEAN and TEMPLATE_CLIENT.
     */
    public static final String TEMPLATE_HOME     = "PrefixTitleHome.java";
    public static final String TEMPLATE_REMOTE   = "PrefixTitleRemote.java";
    public static final String TEMPLATE_BEAN     = "PrefixTitleBean.java";
    public static final String TEMPLATE_DESCRIPT = "PrefixDescript.xml";
    public static final String TEMPLATE_DESCRIPT_JAR  = "PrefixDescriptJar.xml";
    public static final String TEMPLATE_DESCRIPT_EAR  = "PrefixDescriptEar.xml";
    public static final String TEMPLATE_BAT_CLIENT    = "PrefixClient.bat";
    public static final String TEMPLATE_BAT_SERVER    = "PrefixServer.bat";
    public static final String TEMPLATE_BAT_DEPLOY    = "PrefixDeploy.bat";
    public static final String TEMPLATE_BAT_SETENV    = "PrefixSetenv.bat";
    public static final String TEMPLATE_BAT_EAR       = "PrefixEar.bat";
    public static final String TEMPLATE_BAT_BUILD     = "PrefixBuild.bat";
    public static final String TEMPLATE_BAT_DEPLOY_WEBSERVICE = "PrefixDeployWebService.bat";

    /**
     * Contains neither .bat nor .sh, so typeValidForOS accepts it on every operating system.
     */
    public static final String TEMPLATE_MTS_SERVER_DLL            = "PrefixServer.dll";

    public static final String TEMPLATE_CRI                       = "Prefix.cri";
    public static final String TEMPLATE_REGISTER_BATCH            = "PrefixRegister.bat";
    public static final String TEMPLATE_UNREGISTER_BATCH          = "PrefixUnregister.bat";
    public static final String TEMPLATE_SERVER_DEPLOYMENT_CONTEXT = "PrefixServerDeploymentContext.java";

    // Post-Generation Script
    public static final String TEMPLATE_POST_GENERATE_SCRIPT      = "_ND_PostGenerate.bat";

    // .NET deployment files
    public static final String TEMPLATE_GLOBAL_CSHARP        = "Global.asax.cs";
    public static final String TEMPLATE_GLOBAL_JSHARP        = "Global.asax.jsl";
    public static final String TEMPLATE_GLOBAL_VISUALBASIC   = "Global.asax.vb";
    public static final String TEMPLATE_SERVICE_CSHARP       = "PrefixService.asmx.cs";
    public static final String TEMPLATE_SERVICE_JSHARP       = "PrefixService.asmx.jsl";
    public static final String TEMPLATE_SERVICE_VISUALBASIC  = "PrefixService.asmx.vb";

    //POJO WebService / RMA DMP
    public static final String TEMPLATE_POJO_WEBSERVICE = "PrefixTitle.java";
    public static final String TEMPLATE_RMA_POJO_DMP_WEBSERVICE = "PrefixTitle_DMP.java";
    public static final String TEMPLATE_PROVIDER = "PrefixTitleProvider.java";
    public static final String TEMPLATE_WSDL = "PrefixTitleService.wsdl";
    public static final String TEMPLATE_BAT_WAR = "PrefixWar.bat";

    /**
     * Holds the same PrefixTitle.java string as TEMPLATE_POJO_WEBSERVICE, so a name check cannot
     * distinguish this template from the POJO web service one.
     */
    public static final String TEMPLATE_JSON_RESTFUL = "PrefixTitle.java";
    
    /**
     * Returns false for a name containing .sh on Windows, or .bat on any other system, and true
     * otherwise. The test is a substring search rather than an extension match. On Windows,
     * PrefixRun.sh gives false; elsewhere, PrefixRun.bat and _ND_PostGenerate.bat give false;
     * Prefix.server gives true on both. A name with .sh or .bat in the middle is rejected the same
     * way, and a null name throws NullPointerException.
     */
    public static boolean typeValidForOS(String inString) {
        boolean                   bReturn = true;
        // Windows is recognised only by an os.name value that begins with Windows, compared
        // case-sensitively. Every other value takes the non-Windows branch.
        boolean                   bWindows = NdSystemProperties.getSystemProperty("os.name").startsWith("Windows");

        if (bWindows) {
            if (inString.indexOf(".sh") != -1) {
                bReturn = false;
            }
        } else {
            if (inString.indexOf(".bat") != -1) {
                bReturn = false;
            }
        }
        return bReturn;
    }
}
