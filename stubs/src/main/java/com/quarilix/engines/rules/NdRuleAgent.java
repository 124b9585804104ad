/* Stand-in for the rule engine (not rebuilt here): loads, compiles and runs a rule project. */
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.interf.NdSrlInterface;
import com.quarilix.engines.rules.interf.NdSrlQuestionsGroup;
import com.quarilix.objects.base.NdEnvironment;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.progress.NdProgressMonitor;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The project is in NdStandInProject's format; compile() makes its classes and functions, and script contexts run them.
 */
public class NdRuleAgent implements NdExternalClassMapper, Serializable
{
    private NdProjectResource projectResource;
    private transient NdClassLoadingContext classLoadingContext;
    private String source;
    private NdStandInProject project;
    private final Map<String, NdType> types = new LinkedHashMap<>();
    private final Map<String, NdFunction> functions = new LinkedHashMap<>();
    private transient NdCompilationException compilationException;
    private SessionServicesFactory builtInsExecutionSupportFactory;
    private final Hashtable<String, Object> agentProperties = new Hashtable<>();
    private transient List<NdScriptContext> openContexts;
    private boolean remoteDebuggingEnabled, useSystemScript, captureRuleFiredInfo;
    private int propertyMappingLevel;

    public NdRuleAgent(NdClassLoadingContext classLoadingContext) { this.classLoadingContext = classLoadingContext; }

    public NdRuleAgent(NdProjectResource projectResource)
    {
        this(projectResource.getClassLoadingContext());
        this.projectResource = projectResource;
    }

    /** An empty agent, which readObject(reader) then fills. */
    public NdRuleAgent(NdObjectReader reader) { }

    /** An agent for the project (the stand-in's project format names no special agent class). */
    public static NdRuleAgent createRuleAgent(NdProjectResource projectResource) { return new NdRuleAgent(projectResource); }

    public NdProjectResource getProjectResource() { return projectResource; }

    public NdClassLoadingContext getClassLoadingContext() { return classLoadingContext; }

    /** Reads the project's source from its resource. */
    public void loadProject() throws NdResourceException
    {
        if (projectResource == null)
            throw new NdResourceException("the agent has no project");
        source = projectResource.getText();
    }

    /** Parses the loaded source into classes and functions; a syntax error becomes an NdCompilationException. */
    public void compile() throws NdCompilationException
    {
        if (source == null)
            throw compilationFailure(new NdCompilationMessage(NdCompilationMessage.ERROR, "the project has not been loaded"));
        try {
            project = NdStandInProject.parse(new StringReader(source));
        }
        catch (NdStandInProject.SyntaxError e) {
            throw compilationFailure(new NdRulebaseCompilationMessage(NdCompilationMessage.ERROR, e.getMessage(),
                new NdSourcePosition(e.getLine(), 0, 0)));
        }
        catch (IOException e) {
            throw compilationFailure(new NdCompilationMessage(NdCompilationMessage.ERROR, e.getMessage()));
        }
        compilationException = new NdCompilationException();
        build();
    }

    /** Creates the types and functions of the parsed project. */
    private void build()
    {
        types.clear();
        functions.clear();
        types.put("integer", new NdType("integer", NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER));
        types.put("real", new NdType("real", NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL));
        types.put("string", new NdType("string", NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING));
        types.put("boolean", new NdType("boolean", NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN));
        for (NdStandInProject.ClassDef c : project.getClasses())
            types.put(c.getName(), new NdClass(c.getName(), this));
        for (NdStandInProject.ClassDef c : project.getClasses())
            for (NdStandInProject.Param p : c.getProperties())
                ((NdClass) types.get(c.getName())).addProperty(p.getName(), types.get(p.getType()));
        for (NdStandInProject.EntryPoint e : project.getEntryPoints())
            functions.put(e.getName(), new NdFunction(e, this));
    }

    private NdCompilationException compilationFailure(NdCompilationMessage message)
    {
        compilationException = new NdCompilationException(new NdCompilationMessage[] { message });
        return compilationException;
    }

    /** The number of rules of the compiled project (its functions: the stand-in's projects have no other rules). */
    public int getCurrentRuleQuota() { return functions.size(); }

    /** The number of entities (classes) of the compiled project. */
    public int getCurrentEntityQuota() { return getClasses().length; }

    /** The factory of the code generator of the project: the stand-in has none. */
    public Object getCodeGeneratorFactory() { return null; }

    /** Always fails: the stand-in generates no source code. */
    public void generateSourceCode(Hashtable options) throws NdCompilationException
    {
        throw compilationFailure(new NdCompilationMessage(NdCompilationMessage.ERROR, "the rule-engine stand-in generates no source code"));
    }

    /** Names the product environment the agent runs in; the stand-in runs the same in all of them. */
    public void setExecutionEnvironmentDescriptor(String descriptor) { }

    /** As compile(); the stand-in's compile is a single quick step, so it reports no progress. */
    public void compile(NdProgressMonitor monitor) throws NdCompilationException { compile(); }

    /** The messages of the last compile or code generation (none when it succeeded), or null before any. */
    public NdCompilationException getCompilationException() { return compilationException; }

    /** As getCompilationException: the stand-in's compiler gives no warnings, so after a compile that succeeded it is empty. */
    public NdCompilationDiagnostics getCompilationWarnings() { return compilationException; }

    NdStandInProject getProject()
    {
        if (project == null)
            throw new IllegalStateException("the project has not been compiled");
        return project;
    }

    NdFunction getFunction(String name) { return functions.get(name); }

    NdFunction[] getFunctions() { return functions.values().toArray(new NdFunction[0]); }

    /** A primitive type ("integer", "real", "string", "boolean") or project class by name, or null. */
    public NdType lookupType(String name) { return types.get(name); }

    public NdClass lookupClass(String name)
    {
        NdType t = types == null ? null : types.get(name);
        return t instanceof NdClass ? (NdClass) t : null;
    }

    NdType lookupType(NdExternalTypeDescriptor descriptor)
    {
        for (NdType t : types.values())
            if (t.getExternalTypeDescriptor().equals(descriptor))
                return t;
        return null;
    }

    NdClass[] getClasses()
    {
        List<NdClass> list = new ArrayList<>();
        for (NdType t : types.values())
            if (t instanceof NdClass)
                list.add((NdClass) t);
        return list.toArray(new NdClass[0]);
    }

    /** The project class an outside value belongs to: an engine object's class, or the class named like the value's Java class. */
    public NdClass classOf(Object value)
    {
        if (value instanceof NdObject)
            return ((NdObject) value).getNdClass();
        return value == null ? null : lookupClass(value.getClass().getSimpleName());
    }

    public NdType getBooleanType() { return types.get("boolean"); }

    public NdType getStringType() { return types.get("string"); }

    public NdType getIntegerType() { return types.get("integer"); }

    public NdType getRealType() { return types.get("real"); }

    /** The script that serves the rules service. */
    public NdRulesServiceScript getRulesServiceScript() { return project == null ? null : new NdRulesServiceScript(this); }

    /** A new script context for the rules service script. */
    public NdScriptContext getRulesServiceScriptContext() { return newScriptContext("ServiceScript"); }

    NdScriptContext newScriptContext(String name)
    {
        getProject();
        NdScriptContext cx = new NdScriptContext(this, name);
        contextOpened(cx);
        return cx;
    }

    synchronized void contextOpened(NdScriptContext cx)
    {
        if (openContexts == null)
            openContexts = new ArrayList<>();
        openContexts.add(cx);
    }

    synchronized void contextClosed(NdScriptContext cx)
    {
        if (openContexts != null)
            openContexts.remove(cx);
    }

    synchronized NdScriptContext[] getOpenContexts()
    {
        return openContexts == null ? new NdScriptContext[0] : openContexts.toArray(new NdScriptContext[0]);
    }

    /** The system script, main(), used when the agent is set to use the system script. */
    public RulesSessionScript getSystemRulesSessionScript() { return project == null ? null : new RulesSessionScript(this, "main"); }

    /** A named session script: the project's entry point of that name taking no arguments, else null. */
    public RulesSessionScript lookupRulesSessionScript(String name)
    {
        NdFunction f = getFunction(name);
        return f == null || f.getParameters().length > 0 ? null : new RulesSessionScript(this, name);
    }

    public boolean getUseSystemScript() { return useSystemScript; }

    public void setUseSystemScript(boolean useSystemScript) { this.useSystemScript = useSystemScript; }

    /** The project's questions groups: the stand-in's project format declares none. */
    public NdSrlInterface getSrlInterface() throws NdResourceException
    {
        getProjectOrFail();
        return new NdSrlInterface(new NdSrlQuestionsGroup[0]);
    }

    private void getProjectOrFail() throws NdResourceException
    {
        if (project == null)
            throw new NdResourceException("the project has not been compiled");
    }

    /** Whether rules depend on the clock: the stand-in's expressions never read it. */
    public boolean getTemporalConstraintsPresent() { return false; }

    public boolean getHasOPSJObjectPatterns() { return false; }

    public boolean getHasNativeFunctionals() { return false; }

    public boolean getHasOptimizedInferenceRuleSets() { return false; }

    /** Drops the cached outside classes: the stand-in caches none, it reflects Java classes on each lookup. */
    public void clearExternalCaches() { }

    public void setRemoteDebuggingEnabled(boolean enabled) { remoteDebuggingEnabled = enabled; }

    public boolean isRemoteDebuggingEnabled() { return remoteDebuggingEnabled; }

    /** Ignored, as are the other native-code settings below: the stand-in interprets and generates no code. */
    public void setNativeTraceEnabled(boolean enabled) { }

    public void setPropertyMappingLevel(int level) { propertyMappingLevel = level; }

    public int getPropertyMappingLevel() { return propertyMappingLevel; }

    /** How collection indexes are mapped: the stand-in has no collections, always 0. */
    public int getCollectionIndexesMappingLevel() { return 0; }

    /** A checksum of the compiled source, so a debugger can tell whether it sees the same project. */
    public String getAgentChecksum()
    {
        CRC32 crc = new CRC32();
        crc.update((source == null ? "" : source).getBytes(UTF_8));
        return Long.toHexString(crc.getValue());
    }

    public void setJavaCompilerSelectOrder(int order) { }

    public void setCompilingForSerialization(boolean b) { }

    public void setIsNativeDebugInformationEnabled(boolean b) { }

    public void setExternalNativeContainerName(String name) { }

    public void setExternalNativeContainerIncludesSource(boolean b) { }

    /** A property every script context of the agent sees (unless the context sets its own). */
    public void setAgentPropertyValue(String name, Object value) { agentProperties.put(name, value); }

    Object getAgentPropertyValue(String name) { return agentProperties.get(name); }

    /** Makes script contexts record the rules they fire. */
    public void captureRuleFiredInfo() { captureRuleFiredInfo = true; }

    boolean isCapturingRuleFiredInfo() { return captureRuleFiredInfo; }

    /** The rule bases of the project: one, holding its classes and functions. */
    public NdRuleBase[] getRuleBases()
    {
        List<NdNamedItem> items = new ArrayList<>(List.of(getClasses()));
        items.addAll(functions.values());
        return new NdRuleBase[] { new NdRuleBase(items.toArray(new NdNamedItem[0])) };
    }

    /** The enumeration item with this id: the stand-in's project format has no enumerations. */
    public NdEnumerationItem getItemFromAgentUniqueID(String id) { return null; }

    public void setBuiltInsExecutionSupportFactory(SessionServicesFactory factory) { builtInsExecutionSupportFactory = factory; }

    SessionServicesFactory getBuiltInsExecutionSupportFactory() { return builtInsExecutionSupportFactory; }

    /** The outside class that implements the built-ins of script contexts. */
    public NdExternalClass getBuiltInsSupportExternalClass() { return new NdExternalJavaClass(NdDefBuiltIns.class); }

    /** Called after the agent is read back from a compiled file, with the resources saved beside it. */
    public void prepareCompiled(NdSystemClassProviderResource resource, Vector staticClassesResources) { }

    /** Called after the agent was written to a compiled file: the stand-in keeps no write-time caches. */
    public void finishCompiled() { }

    /** Closes every script context still open on this agent. */
    public void terminate()
    {
        for (NdScriptContext cx : getOpenContexts())
            cx.close();
    }

    // NdExternalClassMapper: outside classes are plain Java classes, reflected on demand.

    @Override
    public NdEnvironment getEnvironment() { return null; }

    @Override
    public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descriptor)
    {
        return descriptor instanceof NdExternalJavaType ? new NdExternalJavaClass(((NdExternalJavaType) descriptor).getJavaClass()) : null;
    }

    @Override
    public NdExternalClass getExternalClass(String className)
    {
        try {
            return new NdExternalJavaClass(NdDefaultClassLoadingContext.classForName(classLoadingContext, className));
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public NdTypeConverter getTypeConverter() { return null; }

    @Override
    public Object getInternalInfo(NdExternalClass externalClass) { return null; }

    /** Reads the agent's state as written by writeObject and compiles its source again. */
    @SuppressWarnings("unchecked")
    public void readObject(NdObjectReader reader) throws IOException, NdSerializationException
    {
        projectResource = (NdProjectResource) reader.getObject();
        source = (String) reader.getObject();
        builtInsExecutionSupportFactory = (SessionServicesFactory) reader.getObject();
        agentProperties.putAll((Map<String, Object>) reader.getObject());
        useSystemScript = (Boolean) reader.getObject();
        remoteDebuggingEnabled = (Boolean) reader.getObject();
        propertyMappingLevel = (Integer) reader.getObject();
        if (source != null) {
            project = NdStandInProject.parse(new StringReader(source));
            build();
        }
    }

    public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException
    {
        writer.putObject(projectResource);
        writer.putObject(project == null ? null : source);
        writer.putObject(builtInsExecutionSupportFactory);
        writer.putObject(new Hashtable<>(agentProperties));
        writer.putObject(useSystemScript);
        writer.putObject(remoteDebuggingEnabled);
        writer.putObject(propertyMappingLevel);
    }
}
