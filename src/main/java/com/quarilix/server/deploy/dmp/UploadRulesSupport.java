package com.quarilix.server.deploy.dmp;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionSupport;
import com.quarilix.rma.RmaProjectImpl;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.admin.NdRomAdminSupport;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Support class which provides validation services related to uploading of rules.
 * This includes validating that different types of archive are valid for rule uploads,
 * and that elements in the archive are valid.
 *
 */
public class UploadRulesSupport
{
    /** Path for repository storage. */
    public static final String REPOSITORY_DIR = "repository";
    /** Path for workspace storage. */
    public static final String WORKSPACE_DIR = "workspace";
    /** Path for workspaces storage. */
    public static final String WORKSPACES_DIR = "workspaces";
    /** Path for project JARs storage. */
    public static final String PROJECT_JARS_DIR = "projectJars";
    /** Path for project cache storage. */
    public static final String PROJECT_CACHE_DIR = "projectCache";
    /** Path for deployment storage. */
    public static final String DEPLOYMENTS_DIR   = "deployments";
    /** Separator used between path elements. */
    public static final String PATH_SEPARATOR = "/";
    /** Hyphen separator. */
    public static final String HYPHEN = "-";

    /** The directory name for DMP deployment files. */
    public static final String DMP_INF_DIR                     = "DMP-INF";
    /** The name of the optional system property setting for the project archive directory. */
    public static final String ADVISOR_PROJECT_JARS_DIR_PROPERTY = "ADVISOR_PROJECT_JARS_DIR";
    /** The name for the DMP directory. */
    public static final String DMP_DIR                = "DMP";
    /** The entry point name. */
    public static final String DMP_ENTRY_POINT_NAME         = "dmpentrypoint";

    /** The suffix for repository attribute files. */
    private static final String ATTRIBUTES_SUFFIX = ".innovator_attbs";
    /** The name of the System Library attribute file. */
    private static final String SYSTEM_LIBRARY_ATTRIBUTES_NAME = "System Library" + ATTRIBUTES_SUFFIX;
    /** The pattern used to match versioned system library names. */
    private static final String SYSTEM_LIBRARY_VERSIONED_PATTERN = "System Library_(\\d+)\\.innovator_attbs";

    /** Decision executor name. */
    public static final String  DECISION_EXECUTOR_NAME = "Decision Executor";
    /** Decision Executor Folder name. */
    public static final String  DECISION_EXECUTOR_FOLDER_NAME = "Decision Executor Folder";
    /** Path for excluded elements directory. */
    public static final String  EXCLUDED_FROM_RMA_PATH = "/Excluded from RMA";
    /** Path for excluded elements directory. */
    public static final String  EXCLUDED_FROM_RMA_FOLDER_PATH = "/" + DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/";
    /** The path to the RSD element. */
    public static final String  DEFAULT_RSD_PATH = EXCLUDED_FROM_RMA_FOLDER_PATH + "defaultRsd";
    /** The path to the DD element. */
    public static final String  DEFAULT_DD_PATH = EXCLUDED_FROM_RMA_FOLDER_PATH + "defaultDd";
    /** The path to the SD element. */
    public static final String  DEFAULT_SD_PATH = EXCLUDED_FROM_RMA_FOLDER_PATH + "defaultSd";

    /** The Basic Decision Service folder special directory. */
    public static final String  BASIC_DECISION_SERVICE_FOLDER = "Basic Decision Service Folder";
    /** The path to the Basic Decision Service folder. */
    public static final String  BASIC_DECISION_SERVICE_PATH = BASIC_DECISION_SERVICE_FOLDER + "/Basic Decision Service";
    /** The path to the DMP Config directory. */
    public static final String  DMP_CONFIG_PATH = "/" + DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config";
    /** The path to the Project Template DMP config directory. */
    public static final String  PROJECT_TEMPLATES_DMP_CONFIG_PATH = "/Project Templates/Basic Decision Service Folder/DMP Config";
    /** The path to the Project Deployment Information Template directory. */
    public static final String  PROJECT_DEPLOYMENT_INFO_TEMPLATE_PATH = DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/Project Deployment Information Template";
    /** The path to the Project Deployment Information Template Instance directory. */
    public static final String  PROJECT_DEPLOYMENT_INFO_INSTANCE_PATH = DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/Project Deployment Information Template Instance";
    /** The name of the Project Deployment Information Template Instance. */
    public static final String  PROJECT_DEPLOYMENT_INFO_INSTANCE_NAME = "Project Deployment Information Template Instance";
    /** The path to the BKM Deployment Information Template Instance directory. */
    public static final String  BKM_DEPLOYMENT_INFO_INSTANCE_PATH = DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/BKM Deployment Information Template Instance";
    /** The path to the BKM Deployment Information Template directory. */
    public static final String  BKM_DEPLOYMENT_INFO_TEMPLATE_PATH = DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/BKM Deployment Information Template";

    /** The name of the Settings folder. */
    public static final String  SETTINGS_NAME = "Settings";
    /** The path to the Execution Mode Settings instance. */
    public static final String  EXECUTION_MODE_SETTINGS_PATH = SETTINGS_NAME + "/Execution Mode Settings";
    /** The path to the Execution Mode Settings template. */
    public static final String  EXECUTION_MODE_SETTINGS_TEMPLATE_PATH = SETTINGS_NAME + "/Execution Mode Settings Template";
    /** The name of the Project Compiled Mode Override element. */
    private static final String PROJECT_COMPILED_MODE_OVERRIDE_NAME = "Project Compiled Mode Override";

    /** The name of the RMA Settings folder. */
    public static final String  RMA_SETTINGS_NAME = "RMA Settings";
    /** The path to the RMA Execution Mode Settings instance. */
    public static final String  RMA_EXECUTION_MODE_SETTINGS_PATH = RMA_SETTINGS_NAME + "/RMA Execution Mode Settings";
    /** The path to the RMA Execution Mode Settings template. */
    public static final String  RMA_EXECUTION_MODE_SETTINGS_TEMPLATE_PATH = RMA_SETTINGS_NAME + "/RMA Execution Mode Settings Template";
    /** The name of the Disable Compiled Mode in RMA element. */
    private static final String DISABLE_COMPILED_MODE_IN_RMA_NAME = "Disable Compiled Mode in RMA";

    /**
     * Utility interface used to specify the Entry Point Input validation type.
     */
    interface UploadCheckMode
    {
        /** No validation. */
        int NO_CHECK = 0;
        /** Check to ensure entry point input is allowed. */
        int CHECK_ALLOWED = 1;
        /** Check to ensure entry point is required. */
        int CHECK_REQUIRED = 2;
    }
    
    /**
     * Bean which represents results of determining if upload is of correct type
     * and provides other upload information.
     */
    public static class UploadInfo
    {
        /** Invalid project import type. */
        public static final int UPLOAD_TYPE_INVALID = 0;
        /** DMP 1.0 workspace project import type. */
        public static final int UPLOAD_TYPE_DMP10_UPLOAD_WORKSPACE = 1;
        /** Workspace project import type. */
        public static final int UPLOAD_TYPE_UPLOAD_WORKSPACE = 2;
        /** Export of version history */
        public static final int UPLOAD_TYPE_VERSION_HISTORY = 3;
        /** Blaze workspace project import type. */
        public static final int UPLOAD_TYPE_BLAZE_UPLOAD_WORKSPACE = 4;

        /** This defines the upload type. */
        public final int uploadType;
        /** If <code>true</code>, then the uploaded files are valid.
         *  If not <code>true</code>, then the specified uploaded files are not supported. */
        public final boolean isValidUpload;
        /** If <code>true</code>, then the uploaded files or repository are empty.
         *  If <code>true</code> and <code>isValidUpload</code> is <code>true</code> then the files
         *  are correct but only the support files are included. */
        public final boolean isEmpty;
        /** Allows access to versioning connection information. */
        public final NdVersioningRepositoryConnection versioningRepositoryConnection;
        
        /**
         * Constructor that accepts upload type and validation information.
         * @param   uploadType   one of the <code>UPLOAD_TYPE_</code> constants of this class
         * @param   isValidUpload <code>true</code> to indicate valid upload file(s)
         * @param   isEmpty indicates if the repository is empty except for supporting elements.
         */
        UploadInfo(final int uploadType, final boolean isValidUpload, final boolean isEmpty)
        {
            // Leaves the versioning connection null.
            this(uploadType, isValidUpload, isEmpty, null);
        }
        
        /**
         * Constructor that accepts upload type and validation information.
         * @param   uploadType   one of the <code>UPLOAD_TYPE_</code> constants of this class
         * @param   isValidUpload <code>true</code> to indicate valid upload file(s)
         * @param   isEmpty indicates if the repository is empty except for supporting elements.
         * @param   versioningRepositoryConnection Handle to access the versioning repository.
         */
        UploadInfo(final int uploadType, final boolean isValidUpload, final boolean isEmpty, final NdVersioningRepositoryConnection
            versioningRepositoryConnection)
        {
            this.uploadType = uploadType;
            this.isValidUpload = isValidUpload;
            this.isEmpty = isEmpty;
            this.versioningRepositoryConnection = versioningRepositoryConnection;
        }            
    }

    /**
     * Determines if the workspace parameter is a valid workspace directory.
     * The workspace must contain a series of specific workspace entries
     * in order to be considered a valid directory.
     * @param   path path to workspace directory, must not be <code>null</code>
     * @return  <code>true</code> if the workspace is valid
     */
    public static boolean isWorkspaceDirectory(final String path)
    {
        final File dir = new File(path);
        // A missing directory fails before any entry is checked. Otherwise the directory is valid
        // only when every workspace entry exists, including the nested DMP Config and Excluded
        // from RMA paths.
        if( !dir.exists() )
        {
            return false;
        }
        
        // Check that mandatory entries exist
        if( !containsAllEntries(dir, REQUIRED_WORKSPACE_ENTRIES) )
        {
            return false;
        }
        
        return true;
    }

    /**
     * Checks the entry point input element of the project's Entry Point.
     * Returns <code>false</code> if the Entry Point or its input element is missing.
     * @param   project the Project to check, must not be <code>null</code>
     * @param   check the mode used to determine which action is permitted,
     *          where {@link UploadCheckMode#CHECK_ALLOWED} checks to see if adding
     *          the entry point input is allowed, {@link UploadCheckMode#CHECK_REQUIRED}
     *          checks to see if the entry point input value is set, and
     *          {@link UploadCheckMode#NO_CHECK} has no restrictions.
     * @return  <code>true</code> if the entry point input passes the check,
     *          <code>false</code> otherwise.
     */
    private static boolean checkEntryPointInput(final NdPromProject project, final int check)
    {
        // Get the entry point item
        final NdLocation location = NdLocationFactory.createLocation(BASIC_DECISION_SERVICE_FOLDER + "/Entry Point");
        final NdPromItem modelEntry;
        try
        {
            modelEntry = (NdPromItem)project.lookupEntryByAbsoluteLocation(location);
        }
        catch( final NdRomException e)
        {
            // Repository errors are rethrown unchecked, so the public boolean checks declare no
            // checked exceptions.
            throw new NdWrappedRuntimeException(e);
        }
        // A missing Entry Point item returns false in every mode, as does a missing input element
        // below.
        if( modelEntry == null )
        {
            return false;
        }

        // Check entry point for input element
        final NdPromInstance instance;
        try
        {
            instance = (NdPromInstance)modelEntry.getItemStorageContent();
        }
        catch( final NdRomException e )
        {
            throw new NdWrappedRuntimeException(e);
        }
        final NdInstantiationElement entryPointInputElement =
            NdPromInstanceUtil.lookupElementByIdeName(instance, "EntryPointInputType");
        if( entryPointInputElement == null )
        {
            return false;
        }
        else
        {
            // NO_CHECK returns true as soon as the element exists, without reading its value.
            if( check != UploadCheckMode.NO_CHECK )
            {
                boolean isInputValueSet = false;
                final String inputElementValue = ((NdValuedInstance)entryPointInputElement).getValue();
                // A value made only of whitespace counts as unset.
                if( (inputElementValue != null) && (inputElementValue.trim().length() > 0) )
                {
                    isInputValueSet = true;
                }

                // CHECK_ALLOWED always allows an unset value. A set value is allowed only when the
                // project has no BOM rule service entry point.
                if( check == UploadCheckMode.CHECK_ALLOWED )
                {
                    // If no input value is set, then allow.
                    if( !isInputValueSet )
                    {
                        return true;
                    }

                    // A BOM rule service entry point does not allow attaching the input
                    if( hasRuleServiceEntryPoint(project) )
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }
                }
                // The input value must be set.
                else if( !isInputValueSet )
                {
                    // CHECK_REQUIRED passes only when a non-blank value is set.
                    return false;
                }
                else
                {
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * Checks for elements that would indicate a BOM is being used to deploy rules.
     * @param   project the Project to check, must not be <code>null</code>
     * @return  <code>true</code> if the project is a rule deployment project,
     *          <code>false</code> if the project is not a BOM rule deployment project.
     */
    private static boolean hasRuleServiceEntryPoint(final NdPromProject project)
    {
        boolean isRuleServiceDeploy = false;

        // Find XML BOM file or folder in shared locations.
        NdLocation location = NdLocationFactory.createLocation(UPLOADED_BOMS_COMMON_PATH);
        NdPromEntry uploadedBoms = null;
        try
        {
            // The common folder is looked up first, and the Decision Executor folder only when it
            // is absent. An entry at either path, whatever its kind or content, marks the project
            // as a rule service deployment.
            uploadedBoms = project.lookupEntryByAbsoluteLocation(location);
            if( uploadedBoms == null )
            {
                location = NdLocationFactory.createLocation(UPLOADED_BOMS_DECISION_PATH);
                uploadedBoms = project.lookupEntryByAbsoluteLocation(location);
            }
            
            isRuleServiceDeploy = (uploadedBoms != null);
        }
        catch( final NdRomException e)
        {
            throw new NdWrappedRuntimeException(e);
        }

        // DMP Config is consulted only when no Uploaded BOMS entry was found.
        if( !isRuleServiceDeploy )
        {
            // Check for BOM rule service entry point configured in DMP Config
            location = NdLocationFactory.createLocation(PROJECT_DEPLOYMENT_INFO_INSTANCE_PATH);
            NdPromItem deployInfo;
            try
            {
                deployInfo = (NdPromItem)project.lookupEntryByAbsoluteLocation(location);
            }
            catch( final NdRomException e)
            {
                throw new NdWrappedRuntimeException(e);
            }
            if( deployInfo != null )
            {
                NdPromInstance deployInfoInstance;
                try
                {
                    deployInfoInstance = (NdPromInstance)deployInfo.getItemStorageContent();
                }
                catch( final NdRomException e )
                {
                    throw new NdWrappedRuntimeException(e);
                }
                final NdInstantiationElement entryPointElement =
                    NdPromInstanceUtil.lookupElementByIdeName(deployInfoInstance, "Rule Service Entry Point");
                
                if( entryPointElement != null )
                {
                    if ( entryPointElement instanceof NdInstantiationList )
                    {
                        // Check for multi-value list with values.
                        final NdInstantiationList entryPointList = (NdInstantiationList)entryPointElement;
                        // A list with two or more elements counts as configured even if its values
                        // are blank. Only a one-element list is judged by its value.
                        isRuleServiceDeploy = (entryPointList.getElementCount() != 0);
                        
                        // Check for an entry point name value. If a single elements list has no value
                        // set then it is not considered a BOM rule.
                        if( isRuleServiceDeploy )
                        {
                            if( entryPointList.getElementCount() == 1 )
                            {
                                final NdValuedInstance entry =
                                    (NdValuedInstance)entryPointList.getElement(0);
                                final String message = (entry == null) ? null : entry.getValue();
                                
                                // A null element or a blank value in a one-element list means no
                                // entry point is configured.
                                if ( (message == null) || (message.trim().length() < 1) )
                                {
                                    isRuleServiceDeploy = false;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Check for entry point name value.
                        final String message = ((NdValuedInstance)entryPointElement).getValue();
                        // For a single valued element, any non-blank name marks a rule service
                        // deployment.
                        isRuleServiceDeploy = ((message != null) && (message.trim().length() >= 1));
                    }
                }
            }
        }
        
        return isRuleServiceDeploy;
    }

    /**
     * Counts the number of XML BOM items contained in a project.
     * @param   project Project to count XML BOMs in, must not be <code>null</code>.
     * @return  Number of XML BOMs found.
     */
    public static int countXmlBoms(final NdPromProject project)
    {
        // Find XML BOM file or folder in shared locations.
        final NdLocation location = NdLocationFactory.createLocation(UPLOADED_BOMS_COMMON_PATH);
        NdPromEntry uploadedBoms = null;
        try
        {
            uploadedBoms = project.lookupEntryByAbsoluteLocation(location);
            if( uploadedBoms == null )
            {
                // Same lookup order as hasRuleServiceEntryPoint, so the common folder wins when
                // both exist.
                uploadedBoms = project.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation(UPLOADED_BOMS_DECISION_PATH));
            }
            
            // Only a folder is counted. When the Uploaded BOMS entry is a single item or is
            // absent, the result is 0.
            if( uploadedBoms instanceof NdPromDirectory )
            {
                final NdPromDirectory bomsFolder = (NdPromDirectory)uploadedBoms;
                final NdRomEntry[] entries = bomsFolder.getEntries();
                
                int count = 0;
                for( int index = 0; index < entries.length; index++ )
                {
                    final NdRomEntry entry = entries[index];
                    try
                    {
                        // Logically deleted items are skipped so they do not add to the total.
                        if( (entry instanceof NdRomItem) && ((NdRomItem)entry).isLogicallyDeleted() )
                        {
                            continue;
                        }
                    }
                    catch( final NdRomException e)
                    {
                        throw new NdRomException(e);
                    }
                    
                    final String subType = NdRepositorySupport.getAttributeValue(
                        entry.getWorkspaceEntry(), "subType");
                    // Only entries whose subType attribute equals "XML BOM" exactly are counted;
                    // all others in the folder are ignored.
                    if( "XML BOM".equals(subType) )
                    {
                        count++;
                    }
                }
                return count;
            }
        }
        catch( final NdRomException e)
        {
            throw new NdWrappedRuntimeException(e);
        }
        catch( NdRepositoryException e )
        {
            throw new NdWrappedRuntimeException(e);
        }

        return 0;
    }

    /**
     * Checks if entry point input is allowed. Entry point input is allowed
     * if it is not currently set, or if the project has no BOM rule service entry point.
     * @param   project The project to be checked.
     * @return <code>true</code> if the project does allow entry point input,
     *         <code>false</code> if it does not.
     */
    public static boolean isEntryPointInputAllowed(final NdPromProject project)
    {
        return checkEntryPointInput(project, UploadCheckMode.CHECK_ALLOWED);
    }

    /**
     * Checks if the entry point input value is set.
     * @param   project The project to be checked.
     * @return <code>true</code> if the project has the entry point input value set,
     *         <code>false</code> if it does not.
     */
    public static boolean isEntryPointInputRequired(final NdPromProject project)
    {
        return checkEntryPointInput(project, UploadCheckMode.CHECK_REQUIRED);
    }

    /**
     * Checks if the entry point input element exists.
     * @param   project The project to be checked.
     * @return <code>true</code> if the project has the entry point input element,
     *         <code>false</code> if it does not.
     */
    public static boolean hasEntryPointInputElement(final NdPromProject project)
    {
        return checkEntryPointInput(project, UploadCheckMode.NO_CHECK);
    }

    /**
     * Determines if the <code>path</code> parameter is a valid Project directory. A
     * valid project directory contains all required workspace entries. For a Project Template
     * the business entries are required as well.
     * @param   path path to the project directory
     * @param   isProjectTemplate indicates if we are dealing with a Project Template.
     * @return  <code>true</code> if the project is valid and if it is a Project Template it meets
     *          stricter requirements.
     */
    public static boolean isValidProjectDirectory(final String path, boolean isProjectTemplate)
    {
        final File project = new File(path);
        if( !project.exists() )
        {
            return false;
        }
        
        // Check for workspace entries as a baseline.
        if( !containsAllEntries(project, REQUIRED_WORKSPACE_ENTRIES) )
        {
            return false;
        }
         
        // Business entries are required only for a Project Template.
        if( isProjectTemplate && !containsAllEntries(project, REQUIRED_BUSINESS_ENTRIES) )
        {
            return false;
        }
         
        // Check for too much workspace content.
        boolean validLength = true;
        final Object[] children = project.list();
        // A plain project directory may hold at most 10 entries. A Project Template may also hold
        // the 6 business entries, so up to 16. For example, 12 entries pass for a template but
        // fail otherwise.
        if( children.length > MAX_ENTRIES_MEDIUM )
        {
             if( isProjectTemplate )
             {
                 if( children.length > (MAX_ENTRIES_MEDIUM + REQUIRED_BUSINESS_ENTRIES.length) )
                 {
                     validLength = false;
                 }
             }
             else
             {
                 validLength = false;
             }
        }
        
        return validLength;
     }

    /**
     * Returns <code>true</code> when there are some business elements packaged in the
     * <code>workspace</code> directory.
     * 
     * @param path the absolute path of workspace directory.
     * @return <code>true</code> when there are some business elements packaged in the
     * <code>workspace</code> directory; <code>false</code> otherwise.
     */
    public static boolean hasBusinessUserProjects(final String path)
    {
        boolean hasBusinessUserProjects = false;
        final File bupFolder = new File(path + PATH_SEPARATOR + "Business User Projects");
        // More than one entry is required, so a folder holding a single entry counts as having no
        // business user projects.
        if (bupFolder.exists() && bupFolder.list().length > 1)
        {
            hasBusinessUserProjects = true;
        }
        return hasBusinessUserProjects;
    }
    
    /**
     * Determines the upload type of the given <code>path</code> and if it is a valid upload.
     * This currently only determines that the expected directories exist,
     * project content that needs to be validated is a higher level.
     * 
     * @param   path indicates path to a Project, must not be <code>null</code>
     * @return  the upload information for the path.
     */
    public static UploadInfo determineUploadInfo(final String path)
    {
        // Starts as a version history upload. Only a missing path switches it to a workspace
        // upload below.
        int uploadType = UploadInfo.UPLOAD_TYPE_VERSION_HISTORY;
        
        // Confirm the chosen directory is the correct type. An existing directory
        // must be a repository directory; otherwise the workspace next to it is checked.
        final File dir = new File(path);
        // A path that does not exist is treated as a workspace upload and resolved against its
        // parent. An existing path is accepted only when its last name element is exactly
        // "repository"; any other name is rejected as an invalid version history upload.
        if( !dir.exists() )
        {
            uploadType = UploadInfo.UPLOAD_TYPE_UPLOAD_WORKSPACE;
        }
        else if( !"repository".equals(dir.getName()) )
        {
            return new UploadInfo(uploadType, false, false);
        }
        
        File dir1;
        if( uploadType == UploadInfo.UPLOAD_TYPE_UPLOAD_WORKSPACE )
        {
            // Try to find the workspace directory in the correct location
            if( (dir.getParentFile() != null) && "DMP-INF".equals(dir.getParentFile().getName()) )
            {
                // Check Parent/Parent directory first
                dir1 = new File(new File(dir.getParent()).getParent(), "workspace");
                // The workspace two levels up is preferred, falling back to the one beside the
                // path.
                if( !dir1.exists() )
                {
                    dir1 = new File(dir.getParent(), "workspace");
                }
            }
            else
            {
                // The workspace is expected beside the missing path.
                dir1 = new File(dir.getParent(), "workspace");
            }
                
            // Without a workspace directory the upload is invalid, whatever its content.
            if( !dir1.exists() )
            {
                return new UploadInfo(uploadType, false, false);
            }
                
            // Check the workspace content to determine the workspace upload type.
            if( !containsAllEntries(dir1, REQUIRED_WORKSPACE_ENTRIES) )
            {
                // Check for exported project
                uploadType = UploadInfo.UPLOAD_TYPE_DMP10_UPLOAD_WORKSPACE;
                // Reached only when the full workspace entries are missing. The type is already
                // set to DMP 1.0, so a directory that fails both checks below is reported as an
                // invalid DMP 1.0 upload.
                if( !containsAllEntries(dir1, REQUIRED_EXPORTED_PROJECT_ENTRIES) )
                {
                    // Check for system-only project 
                    if( !containsAllEntries(dir1, REQUIRED_SYSTEM_ENTRIES) )
                    {
                        return new UploadInfo(uploadType, false, false);
                    }
                    
                    // Only the system entries are present, the smallest workspace form that is
                    // accepted.
                    uploadType = UploadInfo.UPLOAD_TYPE_BLAZE_UPLOAD_WORKSPACE;
                }
            }
        }
        else
        {
            // A version history upload is checked in the given directory itself, not in a sibling
            // workspace.
            if( !containsAllEntries(dir, REQUIRED_REPOSITORY_ENTRIES) )
            {
                return new UploadInfo(uploadType, false, false);
            }
            dir1 = dir;
        }
        
        final NdRepositoryConfigLoader repositoryConfigLoader = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
        try
        {
            final NdRepositoryVersionManagerConfig versionManagerConfig = repositoryConfigLoader.load(new File(dir1,
                "com_quarilix_repository_config.cfg").getPath()).getRepositoryVersionManagerConfig();
            // A version history upload needs a version manager configuration that supports private
            // workspaces, while every workspace type must have none. A configuration file that
            // fails to load rejects uploads of either kind.
            if( uploadType == UploadInfo.UPLOAD_TYPE_VERSION_HISTORY )
            {
                if( versionManagerConfig == null )
                {
                    return new UploadInfo(uploadType, false, false);
                }
                if( !versionManagerConfig.isPrivateWorkspaceSupported() )
                {
                    return new UploadInfo(uploadType, false, false);
                }
            }
            else
            {
                if( versionManagerConfig != null )
                {
                    return new UploadInfo(uploadType, false, false);
                }
            }
        }
        catch( final NdRepositoryConfigException e)
        {
            return new UploadInfo(uploadType, false, false);
        }
        
        // Determine if no business content exists.
        boolean isEmpty = true;
        // The counts include the support files, so each type has its own threshold. Business
        // content exists above 15 entries for version history, above 5 for a system-only workspace
        // and above 10 otherwise. For example, a system-only workspace with 6 entries is not
        // empty.
        String[] children = dir1.list();
        if( uploadType == UploadInfo.UPLOAD_TYPE_VERSION_HISTORY )
        {
            if( children.length > MAX_ENTRIES_LARGE )
            {
                isEmpty = false;
            }
        }
        else if( uploadType == UploadInfo.UPLOAD_TYPE_BLAZE_UPLOAD_WORKSPACE )
        {
            if( children.length > MAX_ENTRIES_SMALL )
            {
                isEmpty = false;
            }
        }
        else
        {
            if( children.length > MAX_ENTRIES_MEDIUM )
            {
                isEmpty = false;
            }
        }
        
        // Every result built in this method carries no versioning connection.
        return new UploadInfo(uploadType, true, isEmpty);
    }
    
    /**
     * Compares the version of the component's System Library with the version of the
     * project's System Library, using {@link NdRomAdminSupport#compareVersions}.
     * A negative result is logged as an invalid project.
     * @param   dir directory for Project being validated, must not be <code>null</code>
     * @return  the result of comparing the component version with the project version
     */
    public static int compareSystemLibraryVersion(final File dir)
    {
        InputStream in = null;
        String projectVersion = "0.0.0";
        String componentVersion = "0.0.0";
        try
        {            
            if( !dir.exists() )
            {
                throw new IllegalArgumentException(NdStrings.getString("ErrorHandlingUploadFile"));
            }
            
            // Get component version
            File componentLibraryFile = locateSystemLibraryFile();
            Properties systemLibraryProperties = new Properties();
            in = new FileInputStream(componentLibraryFile);
            systemLibraryProperties.load(in);
            // Closed here because the same variable is reused for the project file. The finally
            // block closes only the stream the variable holds last.
            in.close();
            componentVersion = systemLibraryProperties.getProperty("system.library.project.version");

            // The project copy comes from its workspace if one exists, otherwise from the highest
            // numbered file in its repository.
            File systemLibraryFile = getSystemLibraryFile(dir);            
            if( systemLibraryFile == null )
            {
                throw new IllegalArgumentException(
                    NdStrings.formatOne("UnableToLocateFile", SYSTEM_LIBRARY_ATTRIBUTES_NAME));
            }
            systemLibraryProperties = new Properties();
            in = new FileInputStream(systemLibraryFile);
            systemLibraryProperties.load(in);
            projectVersion = systemLibraryProperties.getProperty("system.library.project.version");
        }
        catch( final IOException e )
        {
            throw new NdWrappedRuntimeException(e);
        }
        catch( final IllegalArgumentException e )
        {
            throw new NdWrappedRuntimeException(e);
        }
        finally
        {
            if( in != null )
            {
                try
                {
                    in.close();
                }
                catch( final IOException e )
                {
                    throw new NdWrappedRuntimeException(e);
                }
            }
        }
        
        // In this environment only the major and minor version are compared.
        if( NdDMPUtil.hasEnvironment() )
        {
            componentVersion = getMajorMinorVersion(componentVersion);
            projectVersion = getMajorMinorVersion(projectVersion);
        }

        int result = NdRomAdminSupport.compareVersions(componentVersion, projectVersion);
        // Only a negative result is logged. The value is returned unchanged for the caller to act
        // on.
        if( result < 0 )
        {
            LOGGER.info("Invalid project with system version " + projectVersion,
                " for component system version " + componentVersion);
        }
        return result;
    }
    
    /**
     * Convenient method that retrieves the major-minor version. 
     *
     * @param version The full version used to extract the major-minor version. 
     * @return The major-minor version extracted from the full version. 
     */
    private static String getMajorMinorVersion(String version)
    {
        // Keeps at most the first two dot-separated parts: "7.2.1" gives "7.2" and "7" stays "7".
        // The dot is escaped because split takes a regular expression.
        final String[] array = version.split("\\.");
        if (array.length > 0)
        {
            version = array[0];
            if (array.length > 1)
            {
                version += "." + array[1];
            }
        }
        return version;
    }        
    
    /**
     * Gets the <code>System Library</code> file from the project directory to be validated.
     * 
     * @param dir The workspace/repository of a project.
     * @return <code>System Library.innovator_attbs</code> file under the system folder.
     */
    private static File getSystemLibraryFile(final File dir)
    {
        File systemLibraryFile = null;
        // File.separator makes the relative path match the local file system.
        final String fileName = "system" + File.separator + SYSTEM_LIBRARY_ATTRIBUTES_NAME;
        
        // Check workspace first.
        final File workspaceDir = new File(dir, WORKSPACE_DIR);
        // A workspace copy takes precedence over the repository. When neither directory exists the
        // result is null.
        if( workspaceDir.exists() )
        {
            systemLibraryFile = new File(workspaceDir, fileName);
        }
        else
        {
            // In the repository the system library file names are versioned
            final File repositoryDir = new File(dir, REPOSITORY_DIR);
            if( repositoryDir.exists() )
            {
                systemLibraryFile = findLatestVersionedSystemLibrary(repositoryDir);
            }
        }
        
        return systemLibraryFile;
    }
    
    /**
     * Locates the <b>System Library.innovator_attbs</b> file to obtain the system version.
     * Always will get workspace copy, preferring DMP_REPO_DIR property if defined.
     * 
     * @return the system library file.
     * @throws IllegalArgumentException if unable to be located.
     */
    private static File locateSystemLibraryFile()
    {
        File systemLibraryFile = null;
        final String fileName = "system" + File.separator + SYSTEM_LIBRARY_ATTRIBUTES_NAME;

        // Search order: the DMP_REPO_DIR property, or if it is unset the data directory's
        // DMP-INF/workspace. Then system directly under that root, then DMP-INF/workspace under
        // that root, then DMP-INF/workspace in the data directory. Each step runs only when the
        // previous candidate does not exist.
        String repositoryRoot = NdSystemProperties.getSystemProperty("DMP_REPO_DIR");
        if( repositoryRoot == null )
        {
            repositoryRoot = NdDMPUtil.getDataDir();
            // DMP deployment uses DMP-INF folder
            final File dmpInfDir = new File(repositoryRoot, DMP_INF_DIR);
            final File workspaceDir = new File(dmpInfDir, WORKSPACE_DIR);
            if( workspaceDir.exists() )
            {
                systemLibraryFile = new File(workspaceDir, fileName);
            }
        }

        // If not found try folder directly under repositoryRoot
        if( (systemLibraryFile == null) || !systemLibraryFile.exists() )
        {
            // repositoryRoot is either the property value or the data directory at this point.
            systemLibraryFile = new File(repositoryRoot, fileName);
        }
            
        // If not found try DMP-INF/workspace under provided repositoryRoot
        if( !systemLibraryFile.exists() )
        {
            final File dmpInfDir = new File(repositoryRoot, DMP_INF_DIR);
            final File workspaceDir = new File(dmpInfDir, WORKSPACE_DIR);
            systemLibraryFile = new File(workspaceDir, fileName);
        }

        // If not found try DMP-INF/workspace in the default data directory
        if( !systemLibraryFile.exists() )
        {
            repositoryRoot = NdDMPUtil.getDataDir();
            // DMP deployment uses DMP-INF folder
            final File dmpInfDir = new File(repositoryRoot, DMP_INF_DIR);
            final File workspaceDir = new File(dmpInfDir, WORKSPACE_DIR);
            systemLibraryFile = new File(workspaceDir, fileName);
        }

        // Reached only after all candidates are missing.
        if( !systemLibraryFile.exists() )
        {
            throw new IllegalArgumentException(
                NdStrings.formatOne("UnableToLocateFile", SYSTEM_LIBRARY_ATTRIBUTES_NAME));
        }
        
        return systemLibraryFile;
    }
    
    /**
     * Finds the latest versioned system library file, which
     * is determined by the highest version number in the respective
     * file name.
     * @param repositoryDir    repository directory
     * @return  the latest versioned system library file or <code>null</code>
     *           if no versioned system library file is found
     */
    private static File findLatestVersionedSystemLibrary(final File repositoryDir)
    {
        File latestFile = null;
        String latestFileName = null;
        final File systemFolder = new File(repositoryDir, "system");
        
        try
        {
            final NdRegularExpression systemLibraryPattern = new NdRegularExpression(SYSTEM_LIBRARY_VERSIONED_PATTERN, new NdRegExOptions(false, true));
            // Get list of all matching files, which may be multiple versions.
            String[] filenames = systemFolder.list(
                new FilenameFilter()
                {
                    public boolean accept(File dir, String name)
                    {
                        if( systemLibraryPattern.exactMatch(name) )
                        {
                            return true;
                        }
                        return false;
                    }
                    
                });
            
            // If multiple versions, then we must find the latest one
            int highestVersion = 0;
            for( int index = 0; index < filenames.length; index++ )
            {
                final String fileName = filenames[index];
                NdRegExMatch match = systemLibraryPattern.match(fileName);
                // There should only be one submatch - the version number
                if( match.getSubmatch().length == 1 )
                {
                    final String versionString = match.getSubmatch(0);
                    try
                    {
                        // The digits can still exceed int range, which raises
                        // NumberFormatException; it is rethrown unchecked rather than skipping
                        // that file.
                        final int version = new Integer(versionString).intValue();
                        if( version > highestVersion )
                        {
                            highestVersion = version;
                            latestFileName = fileName;
                        }
                    }
                    catch( final NumberFormatException e )
                    {
                        throw new NdWrappedRuntimeException(e);
                    }
                } 
            }
        }
        catch( final NdRegExSyntaxException e )
        {
            throw new NdWrappedRuntimeException(e);
        }
        
        // Stays null when no listed name matched, so the caller gets null.
        if( latestFileName != null )
        {
            latestFile = new File(systemFolder, latestFileName);
        }
        
        return latestFile;
    }
    
    /**
     * Checks for existence of required workspace elements.
     * @param   parentDir the directory which must contain all the given files and folders
     * @param   filenames the file names to look for
     * @return  <code>true</code> if all items are present,
     *          <code>false</code> one or more items do not exist
     */
    private static boolean containsAllEntries(final File parentDir, final String[] filenames)
    {
        // Entries may be nested paths such as "Decision Executor Folder/DMP Config", which File
        // resolves under parentDir. The loop stops at the first missing entry, and an empty array
        // returns true.
        for( int index = 0; index < filenames.length; index++ )
        {
            if( !new File(parentDir, filenames[index]).exists() )
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Utility method for obtaining the item in the provided project repository.
     * 
     * @param project The repository project.
     * @param path The path of the item.
     * @return The item object.
     * @throws NdRomException If there is an error in the repository communication.
     */
    private static NdPromItem lookupItem(final NdPromProject project, final String path) throws NdRomException
    {
        return (NdPromItem) project.lookupEntry(NdLocationFactory.createLocation(path));
    }
    
    /**
     * Utility method for getting the instance element given an item object.
     * 
     * @param item The item which contains the instance element.
     * @param elementName The element name of the instance element to look up.
     * @return The instance element.
     * @throws NdRomException If there is an error in the repository communication.
     */
    private static NdInstantiationElement lookupElement(final NdPromItem item, final String elementName) throws NdRomException
    {
        final NdPromInstance instance = (NdPromInstance) item.getItemStorageContent();
        return NdPromInstanceUtil.lookupElementByIdeName(instance, elementName);
    }
    
    /**
     * Utility method for getting the instance element given the project and the path.
     * 
     * @param project The project which contains the item which, in turn, contains the instance element.
     * @param path The path of the item.
     * @param elementName The element name of the instance element to look up.
     * @return The instance element or <code>null</code> if the item is not found.
     * @throws NdRomException If there is an error in the repository communication.
     */
    private static NdInstantiationElement lookupElementByPath(final NdPromProject project, final String path, final String elementName) throws NdRomException
    {
        NdInstantiationElement element = null;
        
        final NdPromItem item = lookupItem(project, path);
        // A missing item gives null rather than an error, and the getters report that as unset.
        if (item != null)
        {
            element = lookupElement(item, elementName);
        }
        
        return element;
    }
    
    /**
     * Gets the Project Compiled Mode Override value.
     * 
     * @param   project the Project to check, must not be <code>null</code>.
     * @return  Optional boolean value of Project Compiled Mode Override element,
     *          or <code>null</code> if the unset.
     * @throws  NdRMAException If there is an error in the repository communication.
     */
    public static Boolean getProjectCompiledModeOverride(final NdPromProject project) throws NdRMAException
    {
        NdInstantiationElement instantiationElement;
        try
        {
            instantiationElement = lookupElementByPath(project, EXECUTION_MODE_SETTINGS_PATH, PROJECT_COMPILED_MODE_OVERRIDE_NAME);
        }
        catch( final NdRomException e )
        {
            throw new NdRMAException(e);
        }

        Boolean override = null;
        if( instantiationElement != null )
        {
            final String value = ((NdValuedInstance)instantiationElement).getValue();
            // Boolean.valueOf yields true only for "true" in any letter case, and any other
            // non-null text reads as false. A null value stays null, meaning unset.
            if( value != null )
            {
                override = Boolean.valueOf(value);
            }
        }
        
        return override;
    }
    
    /**
     * Gets the Project Compiled Mode Override value.
     * 
     * @param   session the Session to check, must not be <code>null</code>.
     * @return  Optional boolean value of Project Compiled Mode Override element,
     *          or <code>null</code> if the unset.
     * @throws  NdRMAException If there is an error in the repository communication.
     */
    public static Boolean getProjectCompiledModeOverride(final NdRmaSession session) throws NdRMAException
    {
        // The session's project must be an RmaProjectImpl whose PROM project is a rules project;
        // otherwise these casts throw ClassCastException.
        final NdPromRulesProject bomProject = (NdPromRulesProject)((RmaProjectImpl)session.getProject()).getPromProject();
        return getProjectCompiledModeOverride(bomProject);
    }
    
    /**
     * Sets the Project Compiled Mode Override value.
     * 
     * @param   session the Session to set, must not be <code>null</code>.
     * @param   override an optional boolean value for Project Compiled Mode Override.
     * @throws  NdRMAException If there is an error in the repository communication.
     */
    public static void setProjectCompiledModeOverride(final NdRmaSession session, final Boolean override) throws NdRMAException
    {
        final NdPromRulesProject bomProject = (NdPromRulesProject)((RmaProjectImpl)session.getProject()).getPromProject();
        
        NdInstantiationElement instantiationElement;
        NdPromItem item;
        try
        {
            item = lookupItem(bomProject, EXECUTION_MODE_SETTINGS_PATH);
            instantiationElement = lookupElement(item, PROJECT_COMPILED_MODE_OVERRIDE_NAME);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        
        // A null override clears the stored value so the getter reports it as unset. Otherwise the
        // text "true" or "false" is stored.
        if (override != null)
        {
            ((NdValuedInstance)instantiationElement).setValue(String.valueOf(override.booleanValue()));
        }
        else
        {
            ((NdValuedInstance)instantiationElement).setValue(null);
        }
        
        // The value is changed in memory first. The check-out happens just before the save, and
        // the check-in only after the save succeeds.
        NdRmaEntry entry = session.getProject().lookupEntryByLocation(item.getLocation(),true);
        NdRmaSessionSupport.handleImplicitCheckOut(entry);
        try
        {
            item.save();
        }
        catch( final NdRomException e )
        {
            // On a failed save the implicit check-out is cancelled. A failure while cancelling is
            // dropped so that the save error is the one reported.
            try
            {
                NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
            }
            catch( final NdRMAException cne )
            {
                // If cancel check out failed, then just throw the original cause.
            }
            throw new NdRMAException(e);
        }
        // Checked in with an empty comment, and only after a successful save.
        NdRmaSessionSupport.handleImplicitCheckIn(entry, "");
    }

    /**
     * Gets the Disable Compiled Mode In Rma value.
     * 
     * @param   project the Project to check, must not be <code>null</code>.
     * @return  Optional boolean value of Disable Compiled Mode In Rma element,
     *          or <code>null</code> if the unset.
     * @throws  NdRMAException If there is an error in the repository communication.
     */
    public static Boolean getDisableCompiledModeInRma(final NdPromProject project) throws NdRMAException
    {
        NdInstantiationElement instantiationElement;
        try
        {
            instantiationElement = lookupElementByPath(project, RMA_EXECUTION_MODE_SETTINGS_PATH, DISABLE_COMPILED_MODE_IN_RMA_NAME);
        }
        catch( final NdRomException e )
        {
            throw new NdRMAException(e);
        }

        Boolean override = null;
        if( instantiationElement != null )
        {
            final String value = ((NdValuedInstance)instantiationElement).getValue();
            if( value != null )
            {
                // Parsed the same way as the Project Compiled Mode Override: "true" in any case
                // gives true, other text false, null stays unset.
                override = Boolean.valueOf(value);
            }
        }
        
        return override;
    }
    
    /**
     * Gets the Disable Compiled Mode In Rma value.
     * 
     * @param   session the Session to check, must not be <code>null</code>.
     * @return  Optional boolean value of Disable Compiled Mode In Rma element,
     *          or <code>null</code> if the unset.
     * @throws  NdRMAException If there is an error in the repository communication.
     */
    public static Boolean getDisableCompiledModeInRma(final NdRmaSession session) throws NdRMAException
    {
        final NdPromRulesProject bomProject = (NdPromRulesProject)((RmaProjectImpl)session.getProject()).getPromProject();
        return getDisableCompiledModeInRma(bomProject);
    }
    
    /**
     * Sets the Disable Compiled Mode In Rma value.
     * 
     * @param   session the Session to set, must not be <code>null</code>.
     * @param   override an optional boolean value for Disable Compiled Mode In Rma.
     * @throws  NdRMAException If there is an error in the repository communication.
     */
    public static void setDisableCompiledModeInRma(final NdRmaSession session, final Boolean override) throws NdRMAException
    {
        final NdPromRulesProject bomProject = (NdPromRulesProject)((RmaProjectImpl)session.getProject()).getPromProject();
        
        NdInstantiationElement instantiationElement;
        NdPromItem item;
        try
        {
            item = lookupItem(bomProject, RMA_EXECUTION_MODE_SETTINGS_PATH);
            instantiationElement = lookupElement(item, DISABLE_COMPILED_MODE_IN_RMA_NAME);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        
        // A null override clears the stored value; otherwise "true" or "false" is stored.
        if (override != null)
        {
            ((NdValuedInstance)instantiationElement).setValue(String.valueOf(override.booleanValue()));
        }
        else
        {
            ((NdValuedInstance)instantiationElement).setValue(null);
        }
        
        // Same order as the compiled mode override: change in memory, check out, save, then check
        // in.
        NdRmaEntry entry = session.getProject().lookupEntryByLocation(item.getLocation(),true);
        NdRmaSessionSupport.handleImplicitCheckOut(entry);
        try
        {
            item.save();
        }
        catch( final NdRomException e )
        {
            // A failed save cancels the check-out, and a cancel failure is dropped so the save
            // error is reported.
            try
            {
                NdRmaSessionSupport.handleImplicitCancelCheckOut(entry);
            }
            catch( final NdRMAException cne )
            {
                // If cancel check out failed, then just throw the original cause.
            }
            throw new NdRMAException(e);
        }
        NdRmaSessionSupport.handleImplicitCheckIn(entry, "");
    }

    // All entries required in a workspace.
    private static final String[] REQUIRED_WORKSPACE_ENTRIES = new String[]
    {
        "com_quarilix_repository_config.cfg",
        "com_quarilix_rom_config.cfg",
        "com_quarilix_rom_config.cfg.innovator_attbs",
        DECISION_EXECUTOR_NAME,
        DECISION_EXECUTOR_FOLDER_NAME,
        DECISION_EXECUTOR_FOLDER_NAME + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_NAME + ATTRIBUTES_SUFFIX,
        "system",
        "system" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config",
        DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH,
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + ATTRIBUTES_SUFFIX,
        PROJECT_DEPLOYMENT_INFO_TEMPLATE_PATH,
        PROJECT_DEPLOYMENT_INFO_INSTANCE_PATH,
        PROJECT_DEPLOYMENT_INFO_INSTANCE_PATH + ATTRIBUTES_SUFFIX,
        PROJECT_DEPLOYMENT_INFO_TEMPLATE_PATH + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/Project Information Template",
        DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/Project Information Template Instance",
        DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/Project Information Template Instance" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + "/DMP Config/Project Information Template" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultDd",
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultDd" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultRmad",
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultRmad" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultRsd",
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultRsd" + ATTRIBUTES_SUFFIX,
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultSd",
        DECISION_EXECUTOR_FOLDER_NAME + EXCLUDED_FROM_RMA_PATH + "/defaultSd" + ATTRIBUTES_SUFFIX
    };

    // Business entries, required only for a Project Template.
    private static final String[] REQUIRED_BUSINESS_ENTRIES = new String[]
    {
        BASIC_DECISION_SERVICE_FOLDER,
        BASIC_DECISION_SERVICE_FOLDER + ATTRIBUTES_SUFFIX,
        "Business User Projects",
        "Business User Projects" + ATTRIBUTES_SUFFIX,
        "Project Templates",
        "Project Templates" + ATTRIBUTES_SUFFIX
    };

    // All entries required for an exported project.
    private static final String[] REQUIRED_EXPORTED_PROJECT_ENTRIES = new String[]
    {
        ".innovator_exported_project",
        "com_quarilix_repository_config.cfg",
        "com_quarilix_rom_config.cfg",
        "com_quarilix_rom_config.cfg.innovator_attbs",
        "system",
        "system.innovator_attbs"
    };

    // All entries required for a system-only project.
    private static final String[] REQUIRED_SYSTEM_ENTRIES = new String[]
    {
        "com_quarilix_repository_config.cfg",
        "com_quarilix_rom_config.cfg",
        "com_quarilix_rom_config.cfg.innovator_attbs",
        "system",
        "system.innovator_attbs"
    };

    // All entries required for a version history repository.
    private static final String[] REQUIRED_REPOSITORY_ENTRIES = new String[]
    {
        ".innovator_repository_attbs",
        "com_quarilix_repository_config.cfg",
        "system",
        "system.innovator_attbs"
    };
    
    /** The entry point. */
    private static final String ENTRY_POINT_PATH = BASIC_DECISION_SERVICE_FOLDER + "/Entry Point";
    /** The Uploaded BOMs item path. */
    private static final String UPLOADED_BOMS_COMMON_PATH = "Common DM Project Folder/Uploaded BOMS";
    /** The Uploaded BOMs item path. */
    private static final String UPLOADED_BOMS_DECISION_PATH = DECISION_EXECUTOR_FOLDER_NAME + "/Uploaded BOMS";
    /** The most entries a small directory may have to still be treated as empty. */
    private static final int MAX_ENTRIES_SMALL = 5;
    /** The most entries a medium directory may have to still be treated as empty. */
    private static final int MAX_ENTRIES_MEDIUM = 10;
    /** The most entries a large directory may have to still be treated as empty. */
    private static final int MAX_ENTRIES_LARGE = 15;
    private static NdLogger LOGGER = NdLog4JConsoleFactory.getLogger("com.quarilix.server.deploy.dmp.NdDMPUploadRulesSupport");
}
