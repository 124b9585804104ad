/*
 * Builds a rules project resource from a deployment that a repository-backed template manager
 * loads, and tracks the repository items behind that deployment so callers can ask whether they
 * changed. getRulesProject first calls loadDeployment, which looks up the template manager once,
 * loads the deployment (or builds a one-descriptor fallback on any failure) and, while no
 * locations are recorded yet, records every descriptor location with its last-modified time. It
 * then generates sections with an NdDeploymentSrlFactory: the required "adv" header becomes the
 * project resource, and class-provider, "aai", "srl" and "flow" sections are added to it.
 * hasChanged and getLastModified read the recorded locations, loading the deployment first when
 * nothing is recorded.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdDefResource;
import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.engines.rules.NdResource;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdResourceSource;
import com.quarilix.engines.rules.NdStringProjectResource;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.innovator.NdInnovatorRepositoryAccessorFactory;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdDeployment;
import com.quarilix.template.engine.NdDeploymentDescriptor;
import com.quarilix.template.engine.NdDeploymentSrlFactory;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdPathReplacement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.util.NdClassLoadingContext;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class NdRulesProjectInnovatorLoader implements ModifiableResource, NdRulesProjectLoader
{

    /**
     * Prepended, followed by a newline, to each ruleflow fragment cut out of the "flow" section,
     * so every fragment becomes its own XML text.
     */
    private static final String xmlDeclaration = "<?xml version=\"1.0\" ?>";  //$NON-NLS-1$

    /**
     * No closing '>' in the open tag, so it matches an opening ruleflow element whatever
     * attributes it carries.
     */
    private static final String ruleflowOpenTag = "<ruleflow"; //$NON-NLS-1$

    private static final String ruleflowCloseTag = "</ruleflow>"; //$NON-NLS-1$



    public NdRulesProjectInnovatorLoader(NdServiceConfig configItem, String projectPath, NdInnovatorRepositoryAccessorFactory fact)
    {

        this(configItem, projectPath, null, fact);

    }



    /**
     * Every constructor funnels into initFields; the two config types differ only in the declared
     * parameter type, and both are kept as an NdConfigItem.
     */
    public NdRulesProjectInnovatorLoader(NdServiceConfig configItem, String projectPath, String projectId, NdInnovatorRepositoryAccessorFactory fact)
    {

        initFields(configItem, projectPath, projectId, fact);

    }

    public NdRulesProjectInnovatorLoader(NdDeploymentManagerConfig configItem, String projectPath, NdInnovatorRepositoryAccessorFactory fact)
    {

        this(configItem, projectPath, null, fact);

    }



    public NdRulesProjectInnovatorLoader(NdDeploymentManagerConfig configItem, String projectPath, String projectId, NdInnovatorRepositoryAccessorFactory fact)
    {

        initFields(configItem, projectPath, projectId, fact);

    }



    /**
     * A null projectId falls back to the project path, so a loader made with path "a/b" and no id
     * reports "a/b" from getId until setId changes it.
     */
    private void initFields(NdConfigItem configItem, String projectPath, String projectId, NdInnovatorRepositoryAccessorFactory repositoryAccessorFactory)
    {

        _configItem = configItem;

        _projectPath = projectPath;

        _projectId = projectId != null ? projectId : _projectPath;

        _repositoryAccessorFactory = repositoryAccessorFactory;

    }



    /**
     * Produces one source per descriptor whose generated content for the section is non-empty, in
     * descriptor order; descriptors with null or empty content are skipped, so the result may be
     * an empty array but is never null.
     */
    private NdResourceSource [] buildResourceSources(NdDeploymentSrlFactory srlFactory, String sectionName) throws
              NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException, NdTemplateResolveException

    {

        NdDeploymentDescriptor[] descriptors = _deployment.getDescriptors();

        int nSize = descriptors.length;

        Vector srvResources = new Vector();

        for (int nIdx = 0; nIdx < nSize; nIdx ++)

        {

            NdLocation location = descriptors[nIdx].getInstantiationName();

            // The source id is the last component of the descriptor's instantiation location, so
            // each source is named after its own deployment item.
            String srcId = location.getComponent(location.getComponentLength() - 1);

            String content = srlFactory.generate(sectionName, nIdx);

            if (content != null && content.length() > 0)

            {

                String[] resourceLines = NdResourceSource.convertToStringList(content);

                NdResourceSource srv = new NdResourceSource(resourceLines, srcId);

                srvResources.addElement(srv);

            }

        }

        NdResourceSource [] resourceSources = new NdResourceSource[srvResources.size()];

        if (resourceSources.length > 0)

            srvResources.copyInto(resourceSources);

        return resourceSources;

    }



    /**
     * A class-provider resource is added only when at least one descriptor produced content for
     * this section; otherwise the project gets nothing for it.
     */
    private void addClassProviderSection(NdDeploymentSrlFactory srlFactory, NdDefProjectResource projectResource, String sectionName) throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException, NdTemplateResolveException, NdResourceException

    {

        NdResourceSource[] resourceSources = buildResourceSources(srlFactory, sectionName);

        if (resourceSources != null && resourceSources.length > 0)

        {

            String className = NdContentSection.getStringResourceClassName(sectionName);

            projectResource.addResource(NdDefClassProviderResource.createLoadedClassProviderResource(projectResource.getClassProviderProvider(), className, resourceSources));

        }

    }

    /**
     * Unlike class-provider sections, this generates the section once for the whole deployment
     * rather than once per descriptor.
     */
    private void addSection(NdDeploymentSrlFactory srlFactory, NdDefProjectResource projectResource, String sectionName) throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException, NdTemplateResolveException, NdResourceException

    {

        addResourceSection(projectResource, sectionName, srlFactory.generate(sectionName));

    }



    /**
     * Null or empty section text adds nothing, so an absent optional section is silently skipped
     * rather than failing the load.
     */
    private void addResourceSection(NdDefProjectResource projectResource, String sectioName, String section) throws NdResourceException

    {

        if (section != null && section.length() > 0)

        {

            String[] lines = NdResourceSource.convertToStringList(section);

            NdResource resource = NdDefResource.createLoadedResource(NdContentSection.getStringResourceClassName(sectioName), lines, projectResource.getClassLoadingContext());

            // Every such resource gets the same "untitled." base name, with only the extension
            // varying by section name.
            resource.setLocation("untitled." + NdContentSection.getResourceLocationExtension(sectioName)); //$NON-NLS-1$

            projectResource.addResource(resource);

        }

    }



    /**
     * Called on every getRulesProject and whenever tracking data is missing, so the deployment is
     * reloaded each time while the template manager is looked up only once.
     */
    private void loadDeployment(NdClassLoadingContext loader)

    {

        // The template manager is created on first use and then reused, which also keeps
        // hasChanged and getLastModified querying the same manager.
        if (_templateManager == null)

        {

            try

            {

                // the template manager of the project at _projectPath, through the repository accessor
                NdRomConnectionContext context = _repositoryAccessorFactory.newInnovatorRepositoryAccessor(_configItem).getRepositoryConnectionContext();

                // The project path is resolved to a repository entry and cast to NdRomProject; a
                // repository failure here is rethrown unchecked with the project path in its
                // message.
                _templateManager = context.getProjectFactory().createProject((NdRomProject) context.getRoot().lookupEntry(NdLocationFactory.createLocation(_projectPath))).getTemplateManager();

            }

            catch (NdRomException e)

            {

                throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", _projectPath), e); //$NON-NLS-1$

            }

        }

        try

        {

            // Any failure while loading falls through to the catch below instead of propagating,
            // so getRulesProject still proceeds with a synthesized deployment.
            _deployment = _templateManager.loadDeployment(_projectPath);

        }

        catch (Exception e)

        {

            // The fallback deployment has a single descriptor naming the project path itself, so
            // tracking and section generation still have one location to work with.
            NdDeploymentDescriptor[] descs = new NdDeploymentDescriptor[1];

            descs[0] = new NdDeploymentDescriptor(NdLocationFactory.createLocation(_projectPath, false), null);

            _deployment = new NdDeployment(descs);

            // attach the template manager to the fallback deployment

            _deployment.setManager(_templateManager);

        }

        // Only the recording step is locked, so two threads loading at once cannot both record
        // locations; recording happens only while _trackedLocations is still null, so later
        // reloads keep the first set of locations and times.
        synchronized (this)

        {

            if (_trackedLocations == null)

            {

                try

                {

                    recordLocations();

                }

                catch (NdRepositoryException ex)

                {

                    throw new NdServerRuntimeException(NdStrings.formatOne("FailureGetLastModifiedTime", _projectPath), ex); //$NON-NLS-1$

                }

            }

        }

    }



    /**
     * Order matters: the "adv" header must exist first because it creates the project resource
     * that every later section is added to; the checked template and resource exceptions are all
     * wrapped with the same project-path message.
     */
    @Override
    public NdProjectResource getRulesProject(NdClassLoadingContext loader)

    {

        NdStringProjectResource resource = null;

        try

        {

            loadDeployment(loader);

            NdDeploymentSrlFactory srlFactory = new NdDeploymentSrlFactory(_deployment);

            String advHeader = srlFactory.generate("adv"); //$NON-NLS-1$

            if (advHeader != null && advHeader.length() > 0)

            {

                resource = new NdStringProjectResource(NdResourceSource.convertToStringList(advHeader), loader);

            }

            else

            {

                // A deployment without an "adv" section cannot produce a project, so this is
                // treated as an incomplete deployment rather than an empty result.
                throw new NdServerRuntimeException(NdStrings.formatTwo("IncompleteInnovatorDeployment", _projectPath, "adv")); //$NON-NLS-1$

            }

            // handle classProviders

            String[] sections = NdContentSection.getClassProviderSectionNames();

            for (int i = 0; i < sections.length; i ++)

            {

                addClassProviderSection(srlFactory, resource, sections[i]);

            }

            // handle srls

            addSection(srlFactory, resource, "aai"); //$NON-NLS-1$

            // "aai" is added before "srl", so resources appear in the project in that order.
            addSection(srlFactory, resource, "srl"); //$NON-NLS-1$

            String resFlow = srlFactory.generate("flow"); //$NON-NLS-1$

            if (resFlow != null && resFlow.length() > 0)

            {

                // A flow section may hold several ruleflow elements; each pass cuts out one from
                // its open tag through its close tag and then drops everything up to that close
                // tag from the remaining text.
                int begin = resFlow.indexOf(ruleflowOpenTag);

                while (begin >= 0)

                {

                    // The close tag is searched from the start of the remaining text; because each
                    // pass removes text through the previous close tag, the first one found
                    // belongs to the current element.
                    int end = resFlow.indexOf(ruleflowCloseTag);

                    if (end < 0)

                    {

                        throw new NdServerRuntimeException(NdStrings.formatOne("IncorrectFlowSpecification", _projectPath)); //$NON-NLS-1$

                    }

                    // Example: for "<ruleflow a>x</ruleflow><ruleflow b>y</ruleflow>" the first
                    // pass adds the declaration, a newline and "<ruleflow a>x</ruleflow>", and the
                    // second pass adds the same for element b.
                    addResourceSection(resource, "flow", xmlDeclaration + "\n" + resFlow.substring(begin, end + ruleflowCloseTag.length())); //$NON-NLS-1$

                    resFlow = resFlow.substring(end + ruleflowCloseTag.length());

                    begin = resFlow.indexOf(ruleflowOpenTag);

                }

            }

        }

        catch (NdResourceException e)

        {

            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", _projectPath), e); //$NON-NLS-1$

        }

        catch (NdInvalidTemplateException e)

        {

            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", _projectPath), e); //$NON-NLS-1$

        }

        catch (NdTemplateLinkException e)

        {

            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", _projectPath), e); //$NON-NLS-1$

        }

        catch (NdTemplateResolveException e)

        {

            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", _projectPath), e); //$NON-NLS-1$

        }

        catch (NdTemplateException e)

        {

            throw new NdServerRuntimeException(NdStrings.formatOne("FailureLoadingProject", _projectPath), e); //$NON-NLS-1$

        }

        return resource;

    }



    /**
     * Opening a FileOutputStream on the path replaces any existing content; the method either
     * returns true or passes on the exception raised while opening or writing.
     */
    public static boolean writeToFile(byte[] bytes, String path) throws Exception

    {

        FileOutputStream fileStream = new FileOutputStream(path);

        BufferedOutputStream outStream = new BufferedOutputStream(fileStream);

        try

        {

            outStream.write(bytes);

        }

        catch (Exception e)

        {

            throw e;

        }

        finally

        {

            outStream.close();

            fileStream.close();

        }

        return true;

    }



    /**

         * tracks all of the locations associated with a deployment

         * @throws NdRepositoryException

     */

    private void recordLocations() throws NdRepositoryException

    {

        // Two passes over the descriptors: the first counts one slot per instantiation location
        // plus one per path replacement, the second fills the location and time arrays in that
        // same order.
        NdDeploymentDescriptor[] descriptors = _deployment.getDescriptors();

        int count = 0;

        int locationIdx = 0;

        if (descriptors.length > 0)

        {

            for (int idx = 0; idx < descriptors.length; idx ++)

            {

                count ++; // one for the instantiationLocation

                NdPathReplacement[] pathRepl = descriptors[idx].getPathReplacements();

                if (pathRepl != null)

                    if (pathRepl.length != 0)

                        count += pathRepl.length; // one for each pathReplacement source

            }

        }

        // Example: descriptor 0 with two path replacements and descriptor 1 with none gives count
        // 1 + 2 + 1 = 4, with slot 0 for descriptor 0, slots 1 and 2 for its replacement sources
        // and slot 3 for descriptor 1.
        _trackedCount = count;

        if (_trackedCount > 0)

        {

            _lastModifiedTimes = new Calendar[count];

            NdLocation[] locations = new NdLocation[count];

            for (int i = 0; i < descriptors.length; i ++)

            {

                // compute the LastModified for the instantiationLocation

                locations[locationIdx] = descriptors[i].getInstantiationName();

                _lastModifiedTimes[locationIdx] = _templateManager.getItemLastModified(locations[locationIdx]);

                // compute the LastModified for a replacement, if there is one

                NdPathReplacement[] pathRepl = descriptors[i].getPathReplacements();

                // The index moves past the instantiation slot before the replacement loop, so
                // replacement sources land directly after their descriptor's slot.
                locationIdx ++;

                if (pathRepl != null)

                {

                    if (pathRepl.length != 0)

                    {

                        for (int j = 0; j < pathRepl.length; j ++)

                        {

                            locations[locationIdx] = pathRepl[j].getSourceInstantiationLocation();

                            _lastModifiedTimes[locationIdx] = _templateManager.getItemLastModified(locations[locationIdx]);

                            locationIdx ++;

                        }

                    }

                }

            }

            // Assigned only when at least one slot exists; with zero slots _trackedLocations stays
            // null, so later calls keep trying to record.
            _trackedLocations = locations;

        }

    }



    @Override
    public String getId()

    {

        return _projectId;

    }



    @Override
    public void setId(String id)

    {

        _projectId = id;

    }



    /**
     * Returns false and only loads the deployment when nothing is recorded yet; otherwise it
     * checks every slot, even after finding a change.
     */
    @Override
    public boolean hasChanged()

    {

        boolean hasChanged = false;

        if (_trackedLocations != null)

        {

            try

            {

                for (int i = 0; i < _trackedCount; i ++)

                {

                    // A changed slot's stored time is refreshed, so with stored times [t1, t2] and
                    // current times [t1, t3] this call returns true and an immediate second call
                    // returns false.
                    if (!(_templateManager.getItemLastModified(_trackedLocations[i]).equals(_lastModifiedTimes[i])))

                    {

                        _lastModifiedTimes[i] = _templateManager.getItemLastModified(_trackedLocations[i]);

                        hasChanged = true;

                    }

                }

            }

            catch (NdRepositoryException e)

            {

                throw new NdServerRuntimeException(NdStrings.formatOne("FailureGetLastModifiedTime", _projectPath), e); //$NON-NLS-1$

            }

        }

        else

        {

            loadDeployment(null);

        }

        return hasChanged;

    }



    /**
     * Reports the latest modification time over all tracked locations, or null when nothing can be
     * tracked even after loading.
     */
    @Override
    public Date getLastModified()

    {

        if (_trackedLocations == null || _trackedCount < 1)

        {

            loadDeployment(null);

        }

        if (_trackedLocations == null || _trackedCount < 1)

        {

            return null;

        }

        else

        {

            Calendar latestTime = null;

            try

            {

                latestTime = _templateManager.getItemLastModified(_trackedLocations[0]);

                Calendar updateTime = null;

                for (int idx = 1; idx < _trackedCount; idx ++)

                {

                    updateTime = _templateManager.getItemLastModified(_trackedLocations[idx]);

                    // Only a strictly later time replaces the current latest; for slot times 100,
                    // 250 and 180 milliseconds the result is 250.
                    if (updateTime.getTime().getTime() > latestTime.getTime().getTime())

                        latestTime = updateTime;

                }

            }

            catch (NdRepositoryException e)

            {

                throw new NdServerRuntimeException(NdStrings.formatOne("FailureGetLastModifiedTime", _projectPath), e); //$NON-NLS-1$

            }

            // Null here means only that the first slot's lookup returned null, since every later
            // slot is compared through its value.
            if (latestTime == null)

            {

                return null;

            }

            else

            {

                return latestTime.getTime();

            }

        }

    }



    /**

         * @return Returns the repositoryAccessorFactory.

     */

    protected NdInnovatorRepositoryAccessorFactory getRepositoryAccessorFactory()

    {

        return _repositoryAccessorFactory;

    }



    /**

         * @return Returns the projectPath.

     */

    protected String getProjectPath()

    {

        return _projectPath;

    }



    /**

         * @return Returns the configItem.

     */

    public NdConfigItem getConfigItem()

    {

        return _configItem;

    }

    
    /**
     * Set by the factory's newRulesProjectInnovatorLoader overload that takes a keepAlive flag.
     */
    public boolean isKeepAlive()
        {
            return keepAlive;
        }

        public void setKeepAlive(boolean keepAlive)
        {
            this.keepAlive = keepAlive;
        }

    /**
     * Equal to the length of _trackedLocations and _lastModifiedTimes once locations are recorded,
     * and 0 before that.
     */
    private int _trackedCount = 0;

    private NdConfigItem _configItem;

    private String _projectId;

    private String _projectPath;

    private NdTemplateManager _templateManager = null;

    /**
     * Parallel to _trackedLocations: slot i holds the last time seen for location i, refreshed by
     * hasChanged.
     */
    private Calendar [] _lastModifiedTimes;

    /**
     * Replaced on each loadDeployment call, either by the loaded deployment or by the
     * one-descriptor fallback.
     */
    private NdDeployment _deployment = null;

    private NdLocation [] _trackedLocations;

    private NdInnovatorRepositoryAccessorFactory _repositoryAccessorFactory;
    
    private boolean keepAlive;

}
