/*
 * Lazily builds a deployment and a project resource for one rules project, then compiles that
 * project through a rule agent proxy made from the resource. `ensureLoaded` runs the setup once,
 * and every public method calls it first, so they all share the same `projectResource` and
 * `deployment`. The rule agent is created on first request and cached, so repeated `compile` calls
 * reuse it. Each compile loads the project into the agent before compiling it.
 */
package com.quarilix.server.deploy;

import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.proxy.rules.NdRuleAgentDevProxy;
import com.quarilix.proxy.rules.local.NdRuleAgentDevProxyLocal;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdDeploymentAnnotation;
import com.quarilix.template.repository.deploy.NdProjectDeployment;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.progress.NdNullProgressMonitor;
import com.quarilix.util.progress.NdProgressMonitor;

import java.util.Date;

public class NdCompilationSupport
{
    public NdCompilationSupport(NdPromRulesProject project)
    { this(project, false); }
    
    /**
     * The annotation flag is fixed here and handed to the deployment in `ensureLoaded`;
     * `getAnnotation` also checks it.
     */
    public NdCompilationSupport(NdPromRulesProject project, boolean enableAnnotations){
        this.project          = project;
        annotationsEnabled    = enableAnnotations;
    }

    private void ensureLoaded() throws NdRomException {
        // `deployment` doubles as the "already loaded" flag, so it is assigned only after the
        // resource has been created.
        if(deployment == null) {
            NdProjectAttributes projectAttributes = project.getProjectAttributes();
            // Adds engine optimization flag 4
            projectAttributes.setEngineOptimizations(
                projectAttributes.getEngineOptimizations() | 4L
            );

            NdClassLoadingContext parentLoadingContext =
                            project.getTemplateManager().getProviderContext().getClassLoadingContext();


            NdClassLoadingContext loadingContext = parentLoadingContext;

            // A parent context that is already native-extensible is used as is; any other is
            // handed to `tryNewExtensibleClassLoadingContext` together with the provider's
            // set-operation engine info.
            if (!(parentLoadingContext instanceof NdNativeExtensibleClassLoadingContext)){
                loadingContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext
                        (
                            project.getTemplateManager().getProviderContext().getSetOperationEngineInfo(),
                            parentLoadingContext
                        );
            }

            NdProjectDeployment newDeployment = new NdProjectDeployment(project, loadingContext);
            newDeployment.setAnnotationsEnabled(annotationsEnabled);
            projectResource = newDeployment.createProjectResource(project);
            // If `createProjectResource` throws, `deployment` stays null and the next call repeats
            // the whole setup.
            deployment = newDeployment;
        }
    }
    public NdProjectResource getProjectResource() throws NdRomException
    {
        ensureLoaded();
        return projectResource;
    }

    public NdDeploymentAnnotation getAnnotation() throws NdRomException
    {
        ensureLoaded();
        // This yields null when annotations are disabled, even though a deployment exists.
        return annotationsEnabled ? deployment.getAnnotation() : null;
    }

    public NdRuleAgentDevProxy getRuleAgent() throws NdResourceException, NdRomException {
        ensureLoaded();

        // If creation fails, the field stays null and the cause is wrapped in
        // `NdResourceException`, so a later call tries again.
        if (ruleAgent == null){
            try{
                ruleAgent = NdRuleAgentDevProxyLocal.fromRuleAgent(NdRuleAgent.createRuleAgent(projectResource));
            }
            catch(Exception exc){
                throw new NdResourceException(exc);
            }
        }
        return ruleAgent;
    }

    public void compile() throws NdRomException, NdResourceException
    {
        compile(new NdNullProgressMonitor());
    }

    public void compile(NdProgressMonitor progressMonitor) throws NdRomException, NdResourceException
    {
        // Log compilation statistics
        Date start          = null;
        // `start` stays null unless statistics are enabled, and that null later decides whether
        // timing is printed.
        if(NdSystemProperties.isCompileStatsEnabled())
        {
            start               = new Date();
        }
        ensureLoaded();

        // Any exception from creating, loading or compiling the agent is rethrown wrapped in
        // `NdResourceException`, including one that is already an `NdResourceException`.
        try{
            NdRuleAgentDevProxy ruleAgent = getRuleAgent();
            ruleAgent.loadProject();
            ruleAgent.compile(progressMonitor);
        }
        catch (Exception exc){
            throw new NdResourceException(exc);
        }

        // Log compilation statistics
        if (start != null)
        {
            Date end = new Date();

            // Milliseconds are divided by 1000 as a float, so a 2500 ms run prints 2.5 seconds.
            float diffInSec = (end.getTime() - start.getTime()) / 1000F;
            System.out.println("Total compilation time = " + diffInSec + " seconds.");
        }
    }

    private final NdPromRulesProject project;
    private final boolean annotationsEnabled;
    /**
     * These three fields are set only by `ensureLoaded` and `getRuleAgent`.
     */
    private       NdProjectResource projectResource;
    private       NdProjectDeployment deployment;
    private       NdRuleAgentDevProxy ruleAgent;
}
