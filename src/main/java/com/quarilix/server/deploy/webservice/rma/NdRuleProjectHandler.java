/*
 * Opens a file-based rule repository, finds a named project inside a folder, and offers lookups
 * and builders used to produce web-service deployment definitions from it. The constructor
 * connects, finds the folder and the project by display names starting at the repository root, and
 * keeps the resulting rules project, schema support, folder directory and a config definition
 * loader as shared state; close disconnects. Paths are slash-separated display names split by
 * splitPath, then walked either through a ROM directory tree or through a rules project's
 * directories. getDefinition and getFunction turn the found item into a deployment config
 * definition or an invocation signature, while the build methods fill new definitions from the
 * caller's deployment environment manager.
 */
package com.quarilix.server.deploy.webservice.rma;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.deploygen.definitions.NdCodeGenerationOptions;
import com.quarilix.server.deploygen.definitions.NdConfigDefinitionFactory;
import com.quarilix.server.deploygen.definitions.NdDeploymentConfigDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdEditableDynamicConfig;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemEnvironmentSettings;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class handles a rule project
 */
public class NdRuleProjectHandler {
    /**
     * Connected in the constructor and disconnected by close.
     */
    private NdRomConnectionManager connectionManager;
    /**
     * Created from the project found at folderName/projectName; getDefinition and getFunction look
     * up their items in this project.
     */
    private NdPromRulesProject promRulesProject;
    private NdRomSchemaSupport schemaSupport;
    /**
     * The folder's directory as seen from inside the rules project, found by the folder's absolute
     * location.
     */
    private NdPromDirectory promDirectory;
    private NdConfigDefinitionLoader configDefinitionLoader;
    /**
     * First path segment that getDefinition and buildRuleServiceDefinition put in front of their
     * relative paths, so it has to match the display name of a top-level directory of the rules
     * project.
     */
    private String projectName;

    /**
     * Connects without credentials; a null username and password are left out of the connection
     * properties.
     */
    public NdRuleProjectHandler(File repositoryPath, String folderName, String projectName) throws NdRomException, NdRepositoryException {
        this(repositoryPath, folderName, projectName, null, null);
    }

    /**
     * Both lookups start at the repository root, so folderName may itself contain slashes, e.g.
     * folder "a/b" and project "p" find the project at "a/b/p". The casts throw ClassCastException
     * if the entries found are not a directory, a project and a rules project.
     */
    public NdRuleProjectHandler(File repositoryPath, String folderName, String projectName, String username, String password) throws NdRomException, NdRepositoryException {
        connectionManager = NdRomFactory.newRepositoryConnectionManager(createConnectionProperties(repositoryPath, username, password));
        connectionManager.connect();

        // Any failure after connect, checked or not, disconnects before rethrowing; because the
        // try block throws only the declared exceptions or unchecked ones, rethrowing the
        // Throwable still compiles under the constructor's throws clause.
        try {
            NdRomConnectionContext context = connectionManager.getConnectionContext();
            NdRomDirectory root = context.getRoot();
            NdRomDirectory dir = (NdRomDirectory) lookupRomEntryByDisplayName(root, folderName);
            NdLocation location = dir.getLocation();
            NdRomProject romProject = (NdRomProject) lookupRomEntryByDisplayName(root, folderName + '/' + projectName);
            promRulesProject = (NdPromRulesProject) context.getProjectFactory().createProject(romProject);
            schemaSupport = new NdRomSchemaSupport(context.getSchemaManager());
            this.projectName = projectName;
            // Uses the folder location taken from the ROM directory above to find the matching
            // entry inside the rules project.
            promDirectory = (NdPromDirectory) promRulesProject.lookupEntryByAbsoluteLocation(location);
            NdDeploymentEnvironmentMgr mgr = new NdDeploymentEnvironmentMgr();
            configDefinitionLoader = new NdConfigDefinitionLoader(mgr);
        } catch (Throwable t) {
            close();
            throw t;
        }
    }

    /**
     * Disconnect errors are swallowed, so close can run on the constructor's failure path without
     * replacing the original exception.
     */
    public void close() {
        try {
            connectionManager.disconnect();
        } catch (Exception ignore) {
        }
    }

    /**
     * Matches the first segment against the project's directories, then each later segment against
     * the entries of the current directory, taking the first entry whose display name is equal.
     * Every segment but the last has to be a directory; the last may be any entry. No match, an
     * empty directory list or a non-directory in the middle all throw PathNotFound. For
     * "p/rules/f", "p" must be a project directory, "rules" a directory under it, and "f" is
     * returned whatever its kind.
     */
    public NdRomEntry lookupPromEntryByDisplayName(NdPromProject promProject, String path) throws NdRomException {
        NdRomEntry curEntry = null;
        String[] nameParts = splitPath(path, '/', false); // split the path into parts

        // now look for the top-level entry
        NdPromDirectory[] dirs = promProject.getAllDirectories();
        if (dirs == null || dirs.length == 0)
            throw new NdRomException(NdStrings.format("PathNotFound", path)); // deployment path not found

        boolean found = false;
        for (int i = 0; i < dirs.length; ++i) {
            curEntry = dirs[i];
            if (curEntry.getDisplayName() != null && curEntry.getDisplayName().equals(nameParts[0])) {
                found = true;
                break;
            }
        }
        if (!found)
            throw new NdRomException(NdStrings.format("PathNotFound", path)); // deployment path not found

        NdRomDirectory curDir = null;
        // A single-segment path returns the top-level directory itself.
        if (nameParts.length == 1)
            return curEntry;

        if (!(curEntry instanceof NdRomDirectory))
            throw new NdRomException(NdStrings.format("PathNotFound", path)); // deployment path not found

        curDir = (NdRomDirectory) curEntry;
        for (int iPart = 1; iPart < nameParts.length; ++iPart) {
            NdRomEntry[] entries = curDir.getEntries();
            if (entries == null || entries.length == 0)
                throw new NdRomException(NdStrings.format("PathNotFound", path));

            found = false;
            for (int i = 0; i < entries.length; ++i) {
                curEntry = entries[i];
                if (curEntry.getDisplayName() != null && curEntry.getDisplayName().equals(nameParts[iPart])) {
                    found = true;
                    break;
                }
            }
            if (!found)
                throw new NdRomException(NdStrings.format("PathNotFound", path));

            // The last segment does not need to be a directory, so curDir moves down only before
            // it.
            if (iPart < nameParts.length - 1) {
                if (!(curEntry instanceof NdRomDirectory))
                    throw new NdRomException(NdStrings.format("PathNotFound", path));

                curDir = (NdRomDirectory) curEntry;
            }
        }

        return curEntry;
    }

    /**
     * Walks the segments from the given directory. Unlike lookupPromEntryByDisplayName, a
     * non-directory segment fails only when more segments follow it, and a path with no segments,
     * such as "" or "///", returns null instead of throwing.
     */
    public NdRomEntry lookupRomEntryByDisplayName(NdRomDirectory romDeplymentDir, String deploymentPath) throws NdRomException {
        String[] nameParts = splitPath(deploymentPath, '/', false); // split the path into parts
        NdRomEntry entry = null;

        for (int i = 0; i < nameParts.length; ++i) {
            entry = findEntryInDirectory(romDeplymentDir, nameParts[i]);
            if (entry == null)
                throw new NdRomException(NdStrings.format("PathNotFound", deploymentPath));

            if (entry instanceof NdRomDirectory)
                romDeplymentDir = (NdRomDirectory) entry;
            else if (i < nameParts.length - 1)
                throw new NdRomException(NdStrings.format("PathNotFound", deploymentPath));
        }

        return entry;
    }

    /**
     * Linear scan that returns the first entry with an equal display name, or null when none
     * matches; entries with a null display name never match.
     */
    private NdRomEntry findEntryInDirectory(NdRomDirectory romDir, String displayName) throws NdRomException {
        NdRomEntry found = null;
        NdRomEntry[] entries = romDir.getEntries();
        for (int i = 0; i < entries.length; ++i) {
            NdRomEntry entry = entries[i];
            String dispName = entry.getDisplayName();
            if ((dispName != null) && (dispName.equals(displayName))) {
                found = entry;
                break;
            }
        }
        return found;
    }

    /**
     * Splits on the separator and drops empty segments left by leading, trailing or repeated
     * separators. A separator preceded by a backslash stays part of the segment. For "a//b\/c/" it
     * returns "a" and "b\/c"; with doUnescape true the second becomes "b/c".
     */
    private String[] splitPath(final String path, final char pathSeparator, boolean doUnescape) {
        Vector<String> v = new Vector<>();
        int start, end, len;
        start = 0;
        len = path.length();
        while (start < len) {
            int from = start;
            boolean hasMore;
            do {
                end = path.indexOf(pathSeparator, from);
                hasMore = false;
                // Requiring end > 0 keeps charAt(end - 1) in range, so a separator at index 0 is
                // never treated as escaped.
                if (end > 0) {
                    if (path.charAt(end - 1) == '\\') {
                        // escaped separator, keep searching
                        from = end + 1;
                        if (from < len) {
                            hasMore = true;
                        }
                    }
                }
            } while (hasMore);
            // With no further unescaped separator, the tail after start is added after the loop.
            if (end == -1)
                break;

            if (end != start) {
                // Ignore consecutive separators
                String str = path.substring(start, end);
                if (doUnescape)
                    str = unescape(str);

                v.addElement(str);
            }
            start = end + 1;
        }
        if (start < len) {
            String str = path.substring(start);
            if (doUnescape)
                str = unescape(str);

            v.addElement(str);
        }

        String[] array = new String[v.size()];
        v.copyInto(array);
        return array;
    }

    /**
     * Drops each backslash and keeps the character after it, so "x\/y" becomes "x/y" and a doubled
     * backslash becomes a single one.
     */
    private static String unescape(final String str) {
        int len = str.length();
        StringBuffer buffer = new StringBuffer(len);
        int i = 0;
        while (i < len) {
            char c = str.charAt(i);
            if (c == '\\') {
                c = str.charAt(++i);
            }
            buffer.append(c);
            i++;
        }

        return buffer.toString();
    }

    /**
     * Looks up projectPath under the project-name directory, e.g. "deploy/cfg" becomes projectName
     * + "/deploy/cfg". The item's content must be an XML entity, which the loader turns into a
     * deployment config definition.
     */
    public NdDeploymentConfigDefinition getDefinition(String projectPath) throws NdRomException {
        NdPromItem configItem = (NdPromItem) lookupPromEntryByDisplayName(promRulesProject, projectName + '/' + projectPath);
        NdPromXmlEntity xmlEntity = (NdPromXmlEntity) configItem.getItemContent();
        return (NdDeploymentConfigDefinition) configDefinitionLoader.loadConfigDefinition(xmlEntity);
    }

    /**
     * Creates a rule service named serviceName with exactly one entry point, whose invocation
     * signature comes from the function at functionPath under the project-name directory.
     */
    NdRuleServiceDefinition buildRuleServiceDefinition(NdDeploymentEnvironmentMgr deploymentEnvironmentMgr, String serviceName, String functionPath, String entryPoint) throws Exception {
        NdRuleServiceDefinition ruleServiceDefinition = new NdConfigDefinitionFactory(deploymentEnvironmentMgr).createRuleServiceDefinition(serviceName);
        NdSrlInvocationFunctional functional = getFunction(projectName + '/' + functionPath);
        NdDeployRulesServiceEntryPointConfig deployEntry = new NdDeployRulesServiceEntryPointConfig(entryPoint);
        deployEntry.setSrlInvocationFunctional(functional);
        ruleServiceDefinition.setEntryPoint(new NdDeployRulesServiceEntryPointConfig[]{deployEntry});
        return ruleServiceDefinition;
    }

    /**
     * The definition is named "RMA_webservice" and set to use absolute paths; the code generation
     * options are built against it with the caller's class name prefix and source package.
     */
    NdDeploymentDefinition buildDeploymentDefinition(NdDeploymentEnvironmentMgr deploymentEnvironmentMgr, String sourcePackage, String classNamePrefix) throws Exception {
        NdDeploymentDefinition deploymentDefinition = new NdConfigDefinitionFactory(deploymentEnvironmentMgr).createDeploymentDefinition("RMA_webservice");
        deploymentDefinition.setUsingAbsolutePath(true);

        NdCodeGenerationOptions options = new NdCodeGenerationOptions(deploymentEnvironmentMgr,deploymentDefinition);
        options.setClassNamePrefix(classNamePrefix);
        options.setSourcePackageName(sourcePackage);

        return deploymentDefinition;
    }

    /**
     * Stores host, port and namespace as three named vendor settings on the system definition's
     * environment settings, together with the deployment environment manager, then sets those
     * settings back on the definition.
     */
    NdSystemDefinition buildSystemDefinition(NdDeploymentEnvironmentMgr deploymentEnvironmentMgr, String host, String port, String webServiceNamespace) throws Exception {
        NdSystemDefinition systemDefinition = new NdConfigDefinitionFactory(deploymentEnvironmentMgr).createSystemDefinition("RMA_webservice");
        NdEditableDynamicConfig[] vendorSettings = new NdEditableDynamicConfig[3];
        vendorSettings[0] = new NdEditableDynamicConfig();
        vendorSettings[0].setName("Host");
        vendorSettings[0].setValue(host);
        vendorSettings[1] = new NdEditableDynamicConfig();
        vendorSettings[1].setName("Port");
        vendorSettings[1].setValue(port);
        vendorSettings[2] = new NdEditableDynamicConfig();
        vendorSettings[2].setName("WebServiceNamespace");
        vendorSettings[2].setValue(webServiceNamespace);
        NdSystemEnvironmentSettings environmentSettings = systemDefinition.getEnvironmentSettings();
        environmentSettings.setDeploymentEnvironmentMgr(deploymentEnvironmentMgr);
        environmentSettings.setVendorSetting(vendorSettings);
        systemDefinition.setEnvironmentSettings(environmentSettings);

        return systemDefinition;
    }

    /**
     * Unlike getDefinition, this takes a full path that includes the project-name directory. The
     * item's content must be an SRL functional; its return type and each parameter type are turned
     * into external type names through the project's BOM support, keeping parameter order.
     */
    public NdSrlInvocationFunctional getFunction(String path) throws NdRomException {
        NdPromItem configItem = (NdPromItem) lookupPromEntryByDisplayName(promRulesProject, path);
        NdPromSrlFunctional functional = (NdPromSrlFunctional) configItem.getItemContent();
        NdDeploymentEntityExtractor typeFinder = new NdDeploymentEntityExtractor(promRulesProject);
        NdPromBomSupport bomSupport = promRulesProject.getBomSupport();

        NdSrlInvocationFunctional invocationFunctional = new NdSrlInvocationFunctional();

        NdPromSrlGenericType srlReturnType = functional.getSrlGenericType();
        // A functional with no generic return type keeps a null return type instead of being
        // looked up.
        invocationFunctional.setSrlReturnType(srlReturnType == null ? null : typeFinder.getExternalTypeName(bomSupport, srlReturnType));
        invocationFunctional.setSrlName(functional.getName());

        NdPromSrlParameter[] parameters = functional.getSrlParameters();
        // A functional with zero parameters gets an empty argument type array.
        String[] argType = new String[parameters.length];
        for (int i = 0; i < parameters.length; ++i)
            argType[i] = typeFinder.getExternalTypeName(bomSupport, parameters[i].getSrlGenericType());
        invocationFunctional.setSrlArgumentType(argType);

        return invocationFunctional;
    }

    public NdPromRulesProject getPromRulesProject() {
        return promRulesProject;
    }

    public NdRomSchemaSupport getRomSchemaSupport() {
        return schemaSupport;
    }

    /**
     * Builds properties that select the file repository connection class and the repository folder
     * path.
     */
    private Hashtable createConnectionProperties(File repositoryPath, String username, String password) {
        Hashtable props = new Hashtable();
        props.put("com_quarilix_repository_connectionclass", NdFileRepositoryConnection.class.getName());
        props.put("com_quarilix_repository_repositoryfolder", repositoryPath.getPath());
        // Credentials are added only when non-null, since Hashtable rejects null values.
        if (password != null)
            props.put("com_quarilix_repository_password", password);
        if (username != null)
            props.put("com_quarilix_repository_username", username);
        return props;
    }
}
