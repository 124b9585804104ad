/*
 * Base for deploy-time service client contexts that run a service call through a rules agent: it
 * maps the caller's arguments into rule objects, finds and invokes a rule set, function or
 * ruleflow, and maps the rule result back. Helpers built from the entry point configuration
 * (object factories, mapping class names, result extractors, invokers) are created on first use
 * and cached as agent properties per entry point, with marker strings recording lookups that found
 * nothing. Per-call args and data are also accumulated so unmapArguments can undo every
 * invocation. compile walks each entry point with the compiling flag set and collects the external
 * type descriptors it reaches.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalObjectMapper;
import com.quarilix.engines.rules.NdAdvisorExternalPrimitiveType;
import com.quarilix.engines.rules.NdAdvisorInternalTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdDefCommonBuiltIns;
import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdFunctionalItem;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdParameter;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdRuleflowFunctional;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.NdRulesServiceScript;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.imperative.ImperativeClassUtil;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.engines.rules.java.NdAdvisorJavaTypes;
import com.quarilix.engines.rules.java.NdJavaExternalMethodImpl;
import com.quarilix.engines.rules.opsj.NdOPSJKnowledgeSource;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.objects.base.NdTypeDescriptorNames;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceEntryPointConfig;
import com.quarilix.server.deploy.NdDeployServiceClientContext;
import com.quarilix.server.rules.NdRulesServiceAgent;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdValueException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Common support for NdDeployRulesServiceClientContext implementations.
 */
public abstract class NdDeployRulesServiceClientContext
    extends NdDeployServiceClientContext
{

    /*** Public fields ***/
    
    // System property names
    public static String USE_IMPLICIT_SERVICE_INPUT_OBJECT_FACTORY_NAME =
        NdStrings.lookup("UseImplicitServiceInputObjectFactoryName");
    
    /**
     * Name of the system property that the static block reads to set useImplicitOutputFactory; the
     * property name itself comes from the NdStrings table when the class loads.
     */
    public static String USE_IMPLICIT_SERVICE_OUTPUT_OBJECT_FACTORY_NAME =
        NdStrings.lookup("UseImplicitServiceOutputObjectFactoryName");

    /**
     * Name of the system property behind useArgTypesForSignature, read once by the static block at
     * class load.
     */
    public static String USE_SERVICE_ARG_TYPES_FOR_FUNCTION_SIGNATURE =
        NdStrings.lookup("UseServiceArgTypesForFunctionSignature");
    

    /*** Private fields ***/
    
    private static boolean useImplicitInputFactory = false;
    
    /**
     * True only when the output-factory property is the exact string "true". Then
     * createObjectFactory falls back to a class named <service>ResultData when the entry point
     * names no result class, and a missing newInstance method on that class gives no factory
     * instead of an error.
     */
    private static boolean useImplicitOutputFactory = false;
    
    /**
     * When true, createServiceSrlInvoker derives a functional named execute<service> with the
     * runtime arg types if the entry point declares none, and retries a declared functional that
     * lacks arg types with those runtime types.
     */
    private static boolean useArgTypesForSignature = false;

    // Agent property support keys and markers
    
    private static final String inputFactoryKey = "DeployRulesServiceClientContext:ServiceInputObjectFactory";
    
    /**
     * Every key in this group goes through entryPointKey in getAgentProperty and setAgentProperty,
     * so each entry point keeps its own cached helpers on the shared service agent.
     */
    private static final String mapperInputFactoryKey = "DeployRulesServiceClientContext:ServiceMapperInputObjectFactory";
    
    private static final String outputFactoryKey = "DeployRulesServiceClientContext:ServiceOutputObjectFactory";
    
    /**
     * Stored in place of a factory when none could be built. Unlike null, which means the lookup
     * never ran, it stops the lookup from running again on later calls and is turned back into
     * null for callers.
     */
    private static final String nullFactoryMarker = "NullServiceObjectFactory";
    
    private static final String srlInvokerKey = "DeployRulesServiceClientContext:ServiceSrlInvoker";

    /**
     * Cached by getSrlInvoker when createServiceSrlInvoker finds no functional, so later calls
     * skip the search and invokeService fails at once.
     */
    private static final String nullSrlInvokerMarker = "NullServiceSrlInvoker";
    
    /**
     * Suffixed with an underscore and the argument index, e.g. the third arg uses
     * DeployRulesServiceClientContext:MappingClass_2 before entry point scoping.
     */
    private static final String mappingClassKey = "DeployRulesServiceClientContext:MappingClass";
    
    /**
     * Cached when the context factory is not a deploy rules factory, so getMappingClassName
     * returns null without reading the configuration again.
     */
    private static final String nullMappingClassMarker = "NullMappingClass";

    /**
     * Cached when the entry point lists no mapping classes: the class then comes from each call's
     * own argument value, so the cache only records that it must be recomputed per call.
     */
    private static final String dynamicMappingClassMarker = "DynamincMappingClass";

    /**
     * Suffixed with an underscore and the mapping class name, so each mapping class caches either
     * its own extractor method or nullResultExtractorMarker.
     */
    private static final String resultExtractorKey = "DeployRulesServiceClientContext:ResultExtractor";
    
    /**
     * Same per-class scheme for the Java reflector form of the extractor that getServiceResult
     * uses in native mapping mode.
     */
    private static final String nativeResultExtractorKey = "DeployRulesServiceClientContext:NativeResultExtractor";
    
    private static final String nullResultExtractorMarker = "NullResultExtractor";
    
    /**
     * Together with keySeparator builds keys of the form EntryPoint:<id>:<key>; see entryPointKey.
     */
    private static final String entryPointKeyPrefix = "EntryPoint";
    
    private static final String keySeparator = ":";
    
    /**
     * Mapping class names to use for mapping service arg objects.
     */
    private String[] mappingClassNames;

    // Srl service args of the current invocation, and of all invocations
    private Object[] srlServiceArgs;
    
    /**
     * One Object[] per invocation, in call order; created lazily by addSrlServiceArgs and dropped
     * by cleanUpAllInvocations. unmapArguments walks it (through getAllMapperSrlServiceArgs) to
     * undo the mapping of every invocation in the session.
     */
    private Vector allSrlServiceArgs;

    // Service data of the current invocation, and of all invocations
    private Object serviceData;
    
    /**
     * Every non-null value passed to setServiceData, in order; stays null until the first one.
     */
    private Vector allServiceData;

    // Mapped service data of the current invocation, and of all invocations
    private NdObject mappedServiceData;
    
    /**
     * Every non-null mapped object from setMappedServiceData; unmapArguments unmaps the
     * implementation object of each one.
     */
    private Vector allMappedServiceData;
    
    
    /*** Protected methods ***/
    
    protected NdDeployRulesServiceClientContext(
        NdServiceClientContextFactory factory, String sessionKey)
    {
        super(factory, sessionKey);
    }

    protected void cleanUpLastInvocation(NdServiceExecContext execContext)
    {
        // Only the current-call fields are cleared; the accumulated vectors stay so that a later
        // unmapArguments or cleanUpAllInvocations still sees the earlier invocations.
        srlServiceArgs = null;
        serviceData = null;
        mappedServiceData = null;
    }

    protected void cleanUpAllInvocations(NdServiceExecContext execContext)
    {
        // Clears the current-call fields first, then the accumulated lists and the inserted-object
        // list. Objects are not removed from the knowledge source here; that is done by
        // removeAllInsertedObjects, reached through unmapArguments, which needs the list to still
        // be present.
        cleanUpLastInvocation(execContext);
        allSrlServiceArgs = null;
        allServiceData = null;
        allMappedServiceData = null;
        insertedObjects = null;
    }

    /**
     * Subclass hook that endInvocation runs first, before the rules agent's invocation is
     * terminated.
     */
    protected abstract void cleanUpInvocation(NdServiceExecContext execContext);

    @Override
    public void endInvocation(NdServiceExecContext execContext)
    {
        // Order: subclass cleanup, then the rules agent invocation is terminated, then the base
        // class ends the invocation. The cast requires the service agent to be an
        // NdRulesServiceAgent, as every method here does.
        cleanUpInvocation(execContext);
        ((NdRulesServiceAgent) execContext.getServiceAgent()).terminateAgentInvocation();
        super.endInvocation(execContext);
    }

    @Override
    protected void releaseResources(NdServiceExecContext execContext)
    {
        // Drops every per-session argument, data and inserted-object list before the base class
        // releases its own resources.
        cleanUpAllInvocations(execContext);
        super.releaseResources(execContext);
    }

    protected void setSrlServiceArgs(Object[] srlServiceArgs)
    {
        // A null argument clears the current args but is not added to the history, so
        // getAllSrlServiceArgs only ever holds non-null arrays.
        this.srlServiceArgs = srlServiceArgs;
        if (this.srlServiceArgs != null) {
            addSrlServiceArgs(this.srlServiceArgs);
        }
    }

    protected Object[] getSrlServiceArgs()
    {
        return srlServiceArgs;
    }

    protected Object[][] getAllSrlServiceArgs()
    {
        Object[][] result;
        // Copies the history into a fresh array: e.g. after two mapped invocations the result has
        // length 2, each row being the Object[] of one call. With no history it returns an empty
        // array, never null, so callers can loop without a null check.
        if (allSrlServiceArgs != null) {
            result = new Object[allSrlServiceArgs.size()][];
            allSrlServiceArgs.copyInto(result);
        }
        else {
            result = new Object[0][];
        }
        return result;
    }

    private void addSrlServiceArgs(Object[] args)
    {
        // Created on first use, so a context that never maps arguments holds no vector.
        if (allSrlServiceArgs == null) {
            allSrlServiceArgs = new Vector<>();
        }
        allSrlServiceArgs.addElement(args);
    }

    protected void setServiceData(Object serviceData)
    {
        // As with setSrlServiceArgs, a null value clears the current data without entering the
        // history.
        this.serviceData = serviceData;
        if (this.serviceData != null) {
            addServiceData(this.serviceData);
        }
    }

    protected Object getServiceData()
    {
        return serviceData;
    }

    protected Object[] getAllServiceData()
    {
        Object[] result;
        // Copy of the history; an empty array when nothing was recorded.
        if (allServiceData != null) {
            result = new Object[allServiceData.size()];
            allServiceData.copyInto(result);
        }
        else {
            result = new Object[0];
        }
        return result;
    }

    protected void setMappedServiceData(NdObject mappedServiceData)
    {
        // extractMapperServiceResult treats a null current value as "the input object was not
        // mapped" and then works with the raw service data instead.
        this.mappedServiceData = mappedServiceData;
        if (this.mappedServiceData != null) {
            addMappedServiceData(this.mappedServiceData);
        }
    }

    protected NdObject getMappedServiceData()
    {
        return mappedServiceData;
    }

    protected NdObject[] getAllMappedServiceData()
    {
        NdObject[] result;
        if (allMappedServiceData != null) {
            result = new NdObject[allMappedServiceData.size()];
            allMappedServiceData.copyInto(result);
        }
        else {
            result = new NdObject[0];
        }
        return result;
    }

    private void addServiceData(Object data)
    {
        if (allServiceData == null) {
            allServiceData = new Vector<>();
        }
        allServiceData.addElement(data);
    }

    private void addMappedServiceData(NdObject data)
    {
        if (allMappedServiceData == null) {
            allMappedServiceData = new Vector<>();
        }
        allMappedServiceData.addElement(data);
    }
    
    private boolean isInputObjectEnabled()
    {
        // Returns true, so getServiceObject, getServiceObjectMappingClass and initEntryPoint take
        // their input-factory paths.
        return true;
    }
    
    private boolean isOutputObjectEnabled()
    {
        // Returns true; gates getServiceOutputObject and the output-factory step of
        // initEntryPoint.
        return true;
    }
    
    private boolean isMappingClassEnabled()
    {
        // Returns true; gates getServiceMappingClass.
        return true;
    }
    
    private boolean isSrlInvokerEnabled()
    {
        // Returns true; gates the invoker lookup in invokeService, getInvokerSrlReturnType and
        // initEntryPoint.
        return true;
    }
    
    /**
     * Ensures that the given value type is externally accessible to meet
     * the requirements for supporting the associated service.
     */
    protected NdType ensureTypeIsAccessible(
        NdServiceExecContext execContext,
        NdExternalTypeDescriptor typeDesc)
    
        throws NdServiceSessionException
    {
        // Strict form: throws NdServiceSessionException when the descriptor cannot be resolved to
        // a rule type.
        return ensureTypeIsAccessible(execContext, typeDesc, true);
    }
    
    protected NdType ensureTypeIsAccessible(
        NdServiceExecContext execContext,
        String typeName)
            
        throws NdServiceSessionException
    {
        // Strict form by name; the three-argument overload first turns the name into a descriptor.
        return ensureTypeIsAccessible(execContext, typeName, true);
    }
    
    /**
     * Tries to ensure that the given value type is accessible, without
     * failing if it is not.
     */
    protected NdType tryEnsureTypeIsAccessible(
        NdServiceExecContext execContext,
        NdExternalTypeDescriptor typeDesc)
    
        throws NdServiceSessionException
    {
        // Lenient form: returns null instead of throwing when nothing is found, though a class
        // import failure still throws.
        return ensureTypeIsAccessible(execContext, typeDesc, false);
    }
    
    protected NdType tryEnsureTypeIsAccessible(
        NdServiceExecContext execContext,
        String typeName)
            
        throws NdServiceSessionException
    {
        return ensureTypeIsAccessible(execContext, typeName, false);
    }
    
    /**
     * Ensures that the given value type is externally accessible, failing if
     * it is not and the requireAccess flag is set.
     */
    protected NdType ensureTypeIsAccessible(
        NdServiceExecContext execContext,
        String typeName,
        boolean requireAccess) 
            
        throws NdServiceSessionException
    {
        NdType result;
        NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdRulesServiceScript script = agent.getSupportRulesAgent().getRulesServiceScript();
        // First tries the script's known types by name; a hit supplies its external descriptor
        // directly.
        NdType type = script.lookupType(typeName, false);
        NdExternalTypeDescriptor typeDesc = null;
        if (type == null) {
            try {
                // Unknown name: ask the script for an external class of that name and take its
                // implementation descriptor; no such class is an error only in strict mode.
                NdExternalClass ndClass = script.findExternalClass(typeName);
                if (ndClass != null) {
                    typeDesc = ndClass.getImplementationClass();
                }
                else {
                    if (requireAccess) {
                        throw new NdServiceSessionException(execContext,
                            NdStrings.formatOne("IncorrectTypeSpecification", typeName));
                    }
                }
            }
            catch (NdClassImportException cie) {
                // An import failure is reported even in lenient mode, wrapping the cause.
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("IncorrectTypeSpecification", typeName), cie);
            }
        }
        else {
            typeDesc = type.getExternalTypeDescriptor();
        }
        
        // The descriptor overload does the resolving and the compile-time recording; lenient mode
        // with no class returns null and records nothing.
        if (typeDesc != null) {
            result = ensureTypeIsAccessible(execContext, typeDesc, requireAccess);
        }
        else {
            result = null;
        }
        
        return result;
    }

    
    /**
     * Ensures that the given value type is externally accessible, failing if
     * it is not and the requireAccess flag is set.
     */
    protected NdType ensureTypeIsAccessible(
        NdServiceExecContext execContext,
        NdExternalTypeDescriptor typeDesc,
        boolean requireAccess)

        throws NdServiceSessionException
    {
        NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdRulesServiceScript script = agent.getSupportRulesAgent().getRulesServiceScript();
        // A descriptor the script already maps to a type needs no further work beyond the
        // compile-time recording below.
        NdType type = script.lookupType(typeDesc);
        if (type == null) {
            try {
                // Otherwise find the external class implementing the descriptor and resolve its
                // rule-side type by class name. tryResolveType may still return null, which is an
                // error only in strict mode; lenient mode returns that null.
                NdExternalClass ndClass = script.findExternalClassForImplementation(typeDesc);
                if (ndClass != null) {
                    type = script.tryResolveType(ndClass.getName());
                    if (type == null) {
                        if (requireAccess) {
                            throw new NdServiceSessionException(execContext,
                                NdStrings.formatOne("IncorrectTypeSpecification", NdTypeDescriptorNames.toDisplayName(typeDesc)));
                        }
                    }
                }
                else {
                    if (requireAccess) {
                        throw new NdServiceSessionException(execContext,
                            NdStrings.formatOne("IncorrectTypeSpecification", NdTypeDescriptorNames.toDisplayName(typeDesc)));
                    }
                }
            }
            catch (NdClassImportException cie) {
                // An import failure always throws, with the descriptor's display name in the
                // message.
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("IncorrectTypeSpecification", NdTypeDescriptorNames.toDisplayName(typeDesc)), cie);
            }
        }
        
        // Recorded while compiling even when lenient lookup left the type null, so compile reports
        // every descriptor the entry points touched.
        if (isCompilationContext()) {
            recordCompiledType(typeDesc);
        }
        return type;
    }
    
    /**
     * Records the given external type descriptor as an externally accessible
     * type encountered during service compilation.
     */
    private void recordCompiledType(
        NdExternalTypeDescriptor desc)
    {
        // Internal descriptors are never recorded. A collection descriptor is not stored itself;
        // its element and, for keyed collections, its key descriptor are recorded recursively,
        // e.g. a map from String to a Policy class records the String and Policy descriptors. The
        // Hashtable serves as a set keyed by descriptor, so repeats are ignored. Every caller
        // checks isCompilationContext first, so compiledTypeDescriptors is non-null here.
        if (!((Object) desc instanceof NdAdvisorInternalTypeDescriptor)) {
            if (!compiledTypeDescriptors.containsKey(desc)) {
                if (desc instanceof NdExternalCollectionTypeDescriptor) {
                    NdExternalCollectionTypeDescriptor collectionDesc = (NdExternalCollectionTypeDescriptor) desc;

                    NdExternalTypeDescriptor elmDesc = collectionDesc.getContainedTypeDescriptor();
                    recordCompiledType(elmDesc);
                    
                    NdExternalTypeDescriptor keyDesc = collectionDesc.getKeyTypeDescriptor();
                    if (keyDesc != null) {
                        recordCompiledType(keyDesc);
                    }
                }
                else {
                    compiledTypeDescriptors.put(desc, desc);
                }
            }
        }
    }

    /**
     * Looks up and returns the external type descriptor identified by
     * the given type name.
     */
    protected NdExternalTypeDescriptor lookupTypeDescriptor(
        NdServiceExecContext execContext,
        String typeName)
    
        throws NdServiceSessionException
    {
        NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdRuleAgent supportRulesAgent = agent.getSupportRulesAgent();
        // Resolves through the support rules agent rather than the script used by
        // ensureTypeIsAccessible; createObjectFactory and createServiceSrlInvoker call
        // ensureTypeIsAccessible on the same name first so that the type can be found.
        NdType type = supportRulesAgent.lookupType(typeName);
        if (type != null) {
            NdExternalTypeDescriptor typeDesc = type.getExternalTypeDescriptor();
            
            if (isCompilationContext()) {
                recordCompiledType(typeDesc);
            }
            return typeDesc;
        }
        else {
            throw new NdServiceSessionException(execContext,
                NdStrings.formatOne("IncorrectTypeSpecification", typeName));
        }
    }
    
    /**
     * Looks up and returns the type identified by the given external type descriptor.
     */
    protected NdType lookupType(NdServiceExecContext execContext, NdExternalTypeDescriptor typeDesc) throws NdServiceSessionException
    {
        NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdRuleAgent supportRulesAgent = agent.getSupportRulesAgent();
        NdRulesServiceScript script = supportRulesAgent.getRulesServiceScript();
        // Unlike the other lookups this records nothing for compile and makes no attempt to make
        // the type accessible; a descriptor without a script type is an error.
        NdType type = script.lookupType(typeDesc);
        if (type != null) {
            return type;
        }
        else {
            throw new NdServiceSessionException(execContext,
                NdStrings.formatOne("IncorrectTypeSpecification", NdTypeDescriptorNames.toDisplayName(typeDesc)));
        }
    }

    /**
     * Looks up and returns the class identified by the given type name.
     */
    protected NdClass lookupClass(
        NdServiceExecContext execContext,
        String typeName)
    
        throws NdServiceSessionException
    {
        // Try to ensure that the class can be looked up externally
        tryEnsureTypeIsAccessible(execContext, typeName);
        
        NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdRuleAgent supportRulesAgent = agent.getSupportRulesAgent();
        // The lenient accessibility call above may have resolved the class; a name still unknown
        // is an error here, and while compiling the class's descriptor is recorded.
        NdClass newClass = supportRulesAgent.lookupClass(typeName);
        if (newClass != null) {
            if (isCompilationContext()) {
                recordCompiledType(newClass.getExternalTypeDescriptor());
            }
            return newClass;
        }
        else {
            throw new NdServiceSessionException(execContext,
                NdStrings.formatOne("IncorrectTypeSpecification", typeName));
        }
    }
    
    /**
     * Looks up the given method signature on the given external class.
     */
    protected NdExternalMethod lookupMethod(
        NdServiceExecContext execContext,
        NdExternalClass externalClass,
        String methodName,
        NdExternalTypeDescriptor[] argTypeDescs)
    
        throws NdServiceSessionException
    {
        NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdRuleAgent supportRulesAgent = agent.getSupportRulesAgent();
        NdExternalMethod method = null;
        try {
            // A missing method returns null so each caller decides whether that is an error; an
            // ambiguous overload always throws, under the AmbiguousOverloadOfInitializer message
            // for initializers, constructors and extractors alike.
            method = externalClass.lookupMethod(supportRulesAgent, methodName, argTypeDescs);
        }
        catch (NdAmbiguousMethodException ame) {
            throw new NdServiceSessionException(execContext,
                NdStrings.lookup("AmbiguousOverloadOfInitializer"), ame);
        }
        catch (NoSuchMethodException nsme) {}
        return method;
    }
    
    
    /**
     * Returns the srl args object factory to use for the given entry point,
     * based on the specified mapping request.
     */
    private NdSrlArgumentsObjectFactory getSrlArgumentsFactory(
        NdDeployRulesServiceEntryPointConfig entryPoint,
        boolean isInputObject)
    {
        // true selects the entry point's mapping-args factory, false the plain srl arguments
        // factory.
        if (isInputObject) {
            return entryPoint.getSrlMappingArgumentsObjectFactory();
        }
        else {
            return entryPoint.getSrlArgumentsObjectFactory();
        }
    }

    /**
     * Builds the factory that creates a service input or output object. The class name,
     * constructor arg types and initializer come from the entry point config, or from an implicit
     * <service>Data or <service>ResultData name when the system flag allows it. The creation
     * method is then an explicit initializer, a newInstance with declared arg types, the one
     * static newInstance found at compile time, or a newInstance matched to the runtime arg types.
     * Returns null when no class or method is found and no error applies.
     */
    private NdDeployRulesServiceObjectFactory createObjectFactory(
        NdServiceExecContext execContext,
        boolean isInput,
        String baseName,
        Object[] srlArgs,
        boolean isMappingFactory) throws NdServiceSessionException
    {
        NdDeployRulesServiceObjectFactory result = null;

        // Look up the config info for the given entry point, and extract
        // constructor and initializer info, if any
        String className = null;
        String[] constructorArgTypeNames = null;
        NdSrlFunctional initializerFunctional = null;
        // Config is only read from a deploy rules factory; with any other factory the class name
        // stays null and only the implicit name can apply.
        NdServiceClientContextFactory contextFactory = getServiceClientContextFactory();
        if (contextFactory instanceof NdDeployRulesServiceClientContextFactory)
        {
            NdDeployRulesServiceClientContextFactory factory =
                (NdDeployRulesServiceClientContextFactory) contextFactory;

            NdDeployRulesServiceEntryPointConfig entryPoint = this.getServiceEntryPointConfig(factory, execContext);
            
            // Input side: the mapping flag picks which args-factory the entry point supplies; it
            // may give a class, constructor arg types and an initializer functional.
            if (isInput) {
                NdSrlArgumentsObjectFactory mapping =
                    getSrlArgumentsFactory(entryPoint, isMappingFactory);
                if (mapping != null) {
                    className = mapping.getSrlClass();
                    constructorArgTypeNames = mapping.getSrlConstructorArgumentType();
                    initializerFunctional = mapping.getSrlObjectInitializerFunctional();
                }
            }
            else {
                // The output side reads only a class name, so an output object is built through a
                // newInstance method, never an initializer.
                NdSrlResultObjectFactory mapping = entryPoint.getSrlResultObjectFactory();
                if (mapping != null) {
                    className = mapping.getSrlClass();
                }
            }
        }
        
        // A factory may declare constructor arg types or an initializer functional, not both.
        if (constructorArgTypeNames != null && initializerFunctional != null) {
            throw new NdServiceSessionException(execContext,
                NdStrings.lookup("AmbiguousConstructorAndInitializer"));
        }
        
        // If no factory was specified, and the use system defaults flag is turned on,
        // construct a default class name based on the given base service name
        if (className == null &&
             ((isInput && useImplicitInputFactory) || (!isInput && useImplicitOutputFactory)) )
        {
            // Construct default name
            StringBuffer buf = new StringBuffer(baseName);
            // e.g. baseName Quote gives QuoteData for input and QuoteResultData for output.
            if (isInput) {
                buf.append("Data");
            }
            else {
                buf.append("ResultData");
            }
            className = buf.toString();
        }
        
        // Look up the class of the requested factory, if specified by name
        // (or implicitly by the use system defaults mode)
        NdClass ndClass = null;
        if (className != null) {
            // The lenient call makes the class loadable if it can; lookupClass then throws if it
            // still cannot be found, so a named class that does not exist is an error even when
            // the name was implicit.
            tryEnsureTypeIsAccessible(execContext, className);
            ndClass = this.lookupClass(execContext, className);
        }

        if (ndClass != null) {
            // Only external classes carry methods to instantiate; a class without one yields a
            // null factory.
            NdExternalClass externalClass = ndClass.getExternalClass();
            if (externalClass != null) {
                // Look up initializer functional, if specified
                NdExternalMethod initializerMethod = null;
                if (initializerFunctional != null) {
                    // An initializer must declare its arg types: each name is made accessible and
                    // turned into a descriptor, and a lookup failure is rethrown naming the arg
                    // index and the initializer signature.
                    String[] argTypeNames = initializerFunctional.getSrlArgumentType();
                    if (argTypeNames == null) {
                        throw new NdServiceSessionException(execContext,
                            NdStrings.formatTwo("InitializerArgTypeNamesNotSpecifiedForSrlObjectInitializerFunctional",
                                initializerFunctional.getSrlName(), ndClass.getName()));
                    }
                    NdExternalTypeDescriptor[] argTypeDescs =
                        new NdExternalTypeDescriptor[argTypeNames.length];
                    for (int i=0 ; i<argTypeNames.length ; i++) {
                        ensureTypeIsAccessible(execContext, argTypeNames[i]);
                        try {
                            argTypeDescs[i] = this.lookupTypeDescriptor(execContext, argTypeNames[i]);
                        }
                        catch (NdServiceSessionException sse) {
                            throw new NdServiceSessionException(execContext,
                                NdStrings.formatTwo("FailedToLookupTypeForInitializerArgument", Integer.toString(i), initializerFunctional.getSignatureString()), sse);
                        }
                    }
                    initializerMethod = lookupMethod(
                        execContext, externalClass, initializerFunctional.getSrlName(), argTypeDescs);
                    // The initializer's return type is made accessible, and recorded when
                    // compiling, before the missing-method check below.
                    if (initializerMethod != null) {
                        ensureTypeIsAccessible(execContext, initializerMethod.getReturnType());
                    }
                    if (initializerMethod == null) {
                        throw new NdServiceSessionException(execContext,
                            NdStrings.formatTwo("FailedToFindSrlObjectInitializerFunctional",
                                initializerFunctional.getSignatureString(), ndClass.getName()));
                    }
                }
                
                // Get the instantiation method for the class
                NdExternalMethod method = null;
                // Only when no initializer applies is a newInstance method searched for, in one of
                // three ways.
                if (initializerMethod == null) {
                    if (constructorArgTypeNames != null) {
                        NdExternalTypeDescriptor[] constructorArgs =
                            new NdExternalTypeDescriptor[constructorArgTypeNames.length];
                        for (int i=0 ; i<constructorArgTypeNames.length ; i++) {
                            ensureTypeIsAccessible(execContext, constructorArgTypeNames[i]);
                            try {
                                constructorArgs[i] = this.lookupTypeDescriptor(execContext, constructorArgTypeNames[i]);
                            }
                            catch (NdServiceSessionException sse) {
                                throw new NdServiceSessionException(execContext,
                                    NdStrings.formatTwo("FailedToLookupTypeForConstructorArgument", Integer.toString(i), NdSrlFunctional.createArgsSignatureString(constructorArgTypeNames)), sse);
                            }
                        }
                        // With declared constructor arg types the match is exact by descriptor; a
                        // miss throws unless the implicit-name flag for this side is on, in which
                        // case no factory is made.
                        method = lookupMethod(execContext, externalClass, newInstanceName, constructorArgs);
                        if (method == null &&
                             !((isInput && useImplicitInputFactory) || (!isInput && useImplicitOutputFactory)) )
                        {
                            throw new NdServiceSessionException(execContext,
                                NdStrings.formatThree("FailedToFindInstantiationMethod",
                                    newInstanceName+" ", NdSrlFunctional.createArgsSignatureString(constructorArgTypeNames), ndClass.getName()));
                        }
                    }
                    else if (isCompilationContext()) {
                        // The arg types are unknown at compile time: search the static methods
                        // of the class for its unique instantiation method.
                        NdExternalMethod[] methods = externalClass.getDeclaredMethods();
                        // Compile time has no runtime args, so the declared methods are scanned
                        // for static ones named newInstance and exactly one is required: e.g. two
                        // static newInstance overloads throw, while none leaves method null and so
                        // no factory.
                        for (int i=0 ; i<methods.length ; i++) {
                            NdExternalMethod mi = methods[i];
                            if (mi.isStatic() && mi.getName().equals(newInstanceName)) {
                                if (method != null) {
                                    throw new NdServiceSessionException(execContext,
                                        NdStrings.formatOne("FailedMoreThanOneInstantiationMethod", externalClass.getName()));
                                }
                                else {
                                    method = mi;
                                }
                            }
                        }
                        // Each parameter type of the chosen method is made accessible so that
                        // compile records it.
                        if (method != null) {
                            NdExternalParameter[] params = method.getParameters();
                            for (int k=0 ; k<params.length ; k++) {
                                ensureTypeIsAccessible(execContext, params[k].getType());
                            }
                        }
                    }
                    else {
                        // Use the service arg values to determine the instantiation method
                        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
                        // At run time the arg types come from the values: each srl arg is turned
                        // into an internal descriptor by the agent's value mapper and made
                        // accessible. srlArgs must be non-null on this path.
                        NdExternalTypeDescriptor[] argTypeDescs = new NdExternalTypeDescriptor[srlArgs.length];
                        for (int i=0 ; i<srlArgs.length ; i++) {
                            NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                            NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
                            argTypeDescs[i] = valueMapper.getInternalTypeDescriptor(execCx, srlArgs[i]);
                            ensureTypeIsAccessible(execContext, argTypeDescs[i]);
                        }
                        method = lookupMethod(execContext, externalClass, newInstanceName, argTypeDescs);
                        if (method == null &&
                             !((isInput && useImplicitInputFactory) || (!isInput && useImplicitOutputFactory)) )
                        {
                            // The failure message lists the runtime types as an opening
                            // parenthesis, each display name with a comma and space between them,
                            // and a closing parenthesis.
                            StringBuffer argsStrBuf = new StringBuffer("(");
                            for (int k=0 ; k<srlArgs.length ; k++) {
                                argsStrBuf.append(NdTypeDescriptorNames.toDisplayName(argTypeDescs[k]));
                                if (k<(srlArgs.length-1)) {
                                    argsStrBuf.append(", ");
                                }
                            }
                            argsStrBuf.append(")");
                            throw new NdServiceSessionException(execContext,
                                NdStrings.formatThree("FailedToFindInstantiationMethod",
                                newInstanceName, argsStrBuf.toString(), ndClass.getName()));
                        }
                    }
                }
                
                // Create the object factory, if an initializer or instantiation method was found
                try {
                    // The initializer form uses the five-argument constructor with null in the
                    // creation-binding position; the newInstance form uses the four-argument
                    // constructor. An unbound object model becomes a session exception.
                    if (initializerMethod != null) {
                        result = new NdDeployRulesServiceObjectFactory(
                            ndClass, null, initializerMethod.getRuntimeBinding(), initializerMethod.getParameters(), execContext.getServiceAgent().getServiceAgentValueMapper());
                    }
                    else if (method != null) {
                        result = new NdDeployRulesServiceObjectFactory(
                            ndClass, method.getRuntimeBinding(), method.getParameters(), execContext.getServiceAgent().getServiceAgentValueMapper());
                    }
                }
                catch (NdObjectModelNotBoundException omnbe) {
                    throw new NdServiceSessionException(execContext, omnbe);
                }
            }
        }
        
        return result;
    }

    /**
     * Returns the service object factory that the current service would
     * use to construct input objects from the srl service arguments.
     */
    private NdDeployRulesServiceObjectFactory getServiceObjectFactory(
        NdServiceExecContext execContext,
        Object[] srlArgs,
        boolean isInput)

        throws NdServiceSessionException
    {
        // Cached per entry point: true caches under the mapper input key, false under the plain
        // input key. In both cases createObjectFactory is asked for an input-side factory, with
        // the flag choosing the mapping-args or plain args configuration.
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        Object value = null;
        if (isInput) {
            value = getAgentProperty(serviceAgent, mapperInputFactoryKey);
        }
        else {
            value = getAgentProperty(serviceAgent, inputFactoryKey);
        }
        // null means not yet looked up; the built factory or nullFactoryMarker is stored so the
        // configuration is read once per entry point on this agent.
        if (value == null) {
            // Attempt to create factory
            NdDeployRulesServiceObjectFactory factory = this.createObjectFactory(
                execContext, true, execContext.getService().getServiceId().getServiceName(), srlArgs, isInput);
            if (factory != null) {
                value = factory;
                if (isInput) {
                    setAgentProperty(serviceAgent, mapperInputFactoryKey, value);
                }
                else {
                    setAgentProperty(serviceAgent, inputFactoryKey, value);
                }
            }
            else {
                if (isInput) {
                    setAgentProperty(serviceAgent, mapperInputFactoryKey, nullFactoryMarker);
                }
                else {
                    setAgentProperty(serviceAgent, inputFactoryKey, nullFactoryMarker);
                }
            }
        }
        else if (value.equals(nullFactoryMarker)) {
            // The marker means an earlier attempt found nothing, so no factory is returned.
            value = null;
        }
        return (NdDeployRulesServiceObjectFactory) value;
    }

    /**
     * Returns an implicit input object for the current service, if available,
     * constructed from the given srl service arguments.
     */
    protected Object getServiceInputObject(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        // Passes false, so the plain input cache and the entry point's plain srl arguments factory
        // are used.
        return getServiceObject(execContext, srlArgs, false);
    }
    
    Object getServiceObject(
        NdServiceExecContext execContext,
        Object[] srlArgs,
        boolean isInput)
    
        throws NdServiceSessionException
    {
        // Package-visible worker for the input getters: gets the cached factory, then asks it for
        // a new object built from srlArgs; no factory means a null result.
        Object result = null;
        if (isInputObjectEnabled()) {
            NdDeployRulesServiceObjectFactory factory =
                getServiceObjectFactory(execContext, srlArgs, isInput);
            if (factory != null) {
                result = factory.newServiceObject(execContext, srlArgs);
            }
        }
        return result;
    }

    /**
     * Returns the mapping class of the implicit input object for the current
     * service, if available.
     */
    protected String getServiceInputObjectMappingClass(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        return getServiceObjectMappingClass(execContext, srlArgs, false);
    }
    
    String getServiceObjectMappingClass(
        NdServiceExecContext execContext,
        Object[] srlArgs,
        boolean isInput)
    
        throws NdServiceSessionException
    {
        // Returns the factory's class name rather than an object; null when there is no factory.
        String result = null;
        if (isInputObjectEnabled()) {
             NdDeployRulesServiceObjectFactory factory =
                 getServiceObjectFactory(execContext, srlArgs, isInput);
            if (factory != null) {
                result = factory.getAdvisorClass().getName();
            }
        }
        return result;
    }

    /**
     * Returns the srl service args mapping input object for the current
     * service invocation, if available.
     */
    protected Object getServiceMappingArgsInputObject(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        // Passes false as well, the same path and cache as getServiceInputObject.
        return getServiceObject(execContext, srlArgs, false);
    }

    /**
     * Returns the mapping class of the srl service arg object mapping for
     * the current service invocation, if available.
     */
    protected String getServiceMappingArgsInputObjectMappingClass(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        // Passes false, the same path as getServiceInputObjectMappingClass.
        return getServiceObjectMappingClass(execContext, srlArgs, false);
    }

    /**
     * Returns the service object factory that the current service would
     * use to construct output objects from the srl service arguments.
     */
    private NdDeployRulesServiceObjectFactory getServiceOutputFactory(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        // Output factories use their own cache key and the output side of createObjectFactory,
        // which reads only the result class name from config.
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        Object value = getAgentProperty(serviceAgent, outputFactoryKey);
        if (value == null) {
            // Attempt to create factory
            NdDeployRulesServiceObjectFactory factory = this.createObjectFactory(
                execContext, false, execContext.getService().getServiceId().getServiceName(), srlArgs, false);
            if (factory != null) {
                value = factory;
                setAgentProperty(serviceAgent, outputFactoryKey, value);
            }
            else {
                setAgentProperty(serviceAgent, outputFactoryKey, nullFactoryMarker);
            }
        }
        else if (value.equals(nullFactoryMarker)) {
            value = null;
        }
        return (NdDeployRulesServiceObjectFactory) value;
    }

    /**
     * Returns the implicit output object for the current service invocation,
     * if available.
     */
    protected Object getServiceOutputObject(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        Object result = null;
        if (isOutputObjectEnabled()) {
            NdDeployRulesServiceObjectFactory factory = this.getServiceOutputFactory(execContext, srlArgs);
            if (factory != null) {
                result = factory.newServiceObject(execContext, srlArgs);
            }
        }
        return result;
    }

    /**
     * Returns the mapping class name for one service arg, cached per entry point and arg index.
     * With configured mapping classes the entry at that index is used, or the last one for indexes
     * past the list, and the raw configured string with its brackets is cached and returned.
     * Without a list the class is derived from the argument value on each call. A non-deploy
     * factory gives null.
     */
    private String getMappingClassName(
        NdServiceExecContext execContext,
        Object[] srlArgs,
        int argIndex) throws NdServiceSessionException
    {
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        Object value = getAgentProperty(serviceAgent, mappingClassKey + "_" + argIndex);
        if (value == null) {
            // Determine the mapping class
            NdServiceClientContextFactory contextFactory = getServiceClientContextFactory();
            if (contextFactory instanceof NdDeployRulesServiceClientContextFactory)
            {
                NdDeployRulesServiceClientContextFactory factory =
                    (NdDeployRulesServiceClientContextFactory) contextFactory;
                NdDeployRulesServiceEntryPointConfig entryPoint = this.getServiceEntryPointConfig(factory, execContext);
                
                String[] srlMappingClasses = entryPoint.getSrlMappingClass();
                if (srlMappingClasses != null && srlMappingClasses.length > 0) {
                    // e.g. two configured classes and argIndex 5: the index becomes 1 and the
                    // second entry is used.
                    if (argIndex >= srlMappingClasses.length) {
                        argIndex = srlMappingClasses.length - 1;
                    }
                    if (argIndex >= 0) {
                        value = srlMappingClasses[argIndex];
                        // Strip brackets from string
                        String className = (String) value;
                        // Brackets are stripped only for the accessibility check: [Policy] and
                        // Policy[] both check Policy, while the value cached and returned keeps
                        // its brackets, which mapArguments and initEntryPoint read as an array
                        // marker.
                        if (className.startsWith("[")) { // assume JS array syntax
                            className = className.substring(1, className.length() - 1);
                        }
                        else if (className.endsWith("[]")) { // assume java syntax
                            className = className.substring(0, className.length() - 2);
                        }
                        else {
                            className = (String) value;
                        }

                        // Make sure the type name is accessible
                        ensureTypeIsAccessible(execContext, className, true);
                    }
                    else {
                        // A negative index maps to the generic Object class name.
                        value = "Object";
                    }
                    setAgentProperty(serviceAgent, mappingClassKey + "_" + argIndex, value);
                }
                else {
                    // No configured list: the internal descriptor of the current arg value is
                    // resolved leniently to a type name, or Object when none resolves; only the
                    // dynamic marker is cached, so this repeats on each call.
                    Object mappingClass = null;
                    NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                    NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
                    NdType type = tryEnsureTypeIsAccessible(execContext,
                        valueMapper.getInternalTypeDescriptor(execCx, srlArgs[argIndex]));
                    if (type != null) {
                        mappingClass = type.getName();
                    }
                    else {
                        mappingClass = "Object";
                    }
                    setAgentProperty(serviceAgent, mappingClassKey + "_" + argIndex, dynamicMappingClassMarker);
                    value = mappingClass;
                }
            }
            else {
                setAgentProperty(serviceAgent, mappingClassKey + "_" + argIndex, nullMappingClassMarker);
            }
        }
        else if (value.equals(dynamicMappingClassMarker)) {
            // Dynamic marker: recompute from this call's argument value, exactly as in the first
            // pass.
            Object mappingClass = null;
            NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
            NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
            NdType type = tryEnsureTypeIsAccessible(execContext,
                valueMapper.getInternalTypeDescriptor(execCx, srlArgs[argIndex]));
            if (type != null) {
                mappingClass = type.getName();
            }
            else {
                mappingClass = "Object";
            }
            value = mappingClass;
        }
        else if (value.equals(nullMappingClassMarker)) {
            value = null;
        }
        return (value != nullMappingClassMarker) ? (String) value : null;
    }

    /**
     * Returns the name of the mapping class to use for mapping the given
     * service arg.
     */
    protected String getServiceMappingClass(
        NdServiceExecContext execContext,
        Object[] srlArgs,
        int argIndex)
            
        throws NdServiceSessionException
    {
        // isMappingClassEnabled returns true, so this is the cached lookup of getMappingClassName.
        return isMappingClassEnabled()
            ? getMappingClassName(execContext, srlArgs, argIndex)
            : null;
    }
    
    /**
     * Returns the class to use for mapping the service object identified by the
     * given mapping class name, or the closest class of the object if no name is given.
     */
    protected NdClass getMappingClass(
        NdServiceExecContext execContext,
        String mappingClassName,
        Object obj)

        throws NdServiceSessionException
    {
        NdClass mapClass;
        // A named class is looked up and made accessible; with no name NdAdvisorJavaTypes supplies
        // the closest advisor class for the object against the generic Object descriptor, and its
        // failures, checked or runtime, become session exceptions.
        if (mappingClassName != null) {
            mapClass = lookupClass(execContext, mappingClassName);
        }
        else {
            NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
            NdExecutionContext execCx = agent.getServiceAgentExecutionContext();
            try {
                mapClass = NdAdvisorJavaTypes.getClosestAdvisorClass(execCx, NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT, obj);
            }
            catch (NdIllegalReturnValueException irve) {
                throw new NdServiceSessionException(execContext, irve);
            }
            catch (RuntimeException rte) {
                throw new NdServiceSessionException(execContext, rte);
            }
        }
        return mapClass;
    }

    /**
     * Returns the mapping class to use for mapping the service data object
     * for the current service invocation.
     */
    protected NdClass getServiceDataMappingClass(
        NdServiceExecContext execContext,
        Object serviceData)
    {
        NdClass result = null;
        try {
            // Uses the current service args, not getMapperArgs, to find the input object's class
            // name; the checked exception is wrapped as a runtime one because this method declares
            // none.
            String mappingClassName = getServiceMappingArgsInputObjectMappingClass(execContext, getServiceArgs());
            result = getMappingClass(execContext, mappingClassName, serviceData);
        }
        catch (NdServiceSessionException e) {
            throw new NdServiceSessionRuntimeException(execContext, e);
        }
        return result;
    }
        
    /**
     * Returns the result extractor to use for the given service request
     * on the given mapping class.
     */
    private NdExternalMethod getResultExtractor(
        NdServiceExecContext execContext,
        NdClass mapClass) throws NdServiceSessionException
    {
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        Object value = null;
        // A null mapping class goes straight to the null marker, so no extractor is looked up and
        // null is returned.
        if (mapClass != null) {
            value = getAgentProperty(serviceAgent, resultExtractorKey + "_" + mapClass.getName());
        }
        else {
            value = nullResultExtractorMarker;
        }
        if (value == null) {
            // Look up the result extractor
            NdServiceClientContextFactory contextFactory = getServiceClientContextFactory();
            
            NdDeployRulesServiceClientContextFactory factory =
                (NdDeployRulesServiceClientContextFactory) contextFactory;
            NdDeployRulesServiceEntryPointConfig entryPoint = getServiceEntryPointConfig(factory, execContext);

            // The entry point's result extractor functional names a no-argument method, looked up
            // on this mapping class, so each mapping class caches its own outcome.
            NdSrlFunctional srlFunctional = entryPoint.getSrlResultExtractorFunctional();
            
            NdExternalMethod method = null;
            if (srlFunctional != null) {
                String methodName = srlFunctional.getSrlName();
                // The extractor takes no arguments
                NdExternalTypeDescriptor[] argTypeDescs = new NdExternalTypeDescriptor[0];
                method = this.lookupMethod(execContext, mapClass.getExternalClass(), methodName, argTypeDescs);
            }
            if (method != null) {
                value = method;
                // The extractor's return type is made accessible, so compile records it and
                // getInvokerSrlReturnType can later resolve it with lookupType.
                ensureTypeIsAccessible(execContext, method.getReturnType());
                setAgentProperty(serviceAgent, resultExtractorKey + "_" + mapClass.getName(), value);
            }
            else {
                setAgentProperty(serviceAgent, resultExtractorKey + "_" + mapClass.getName(), nullResultExtractorMarker);
            }
        }
        else if (value.equals(nullResultExtractorMarker)) {
            value = null;
        }
        return (value != nullResultExtractorMarker) ? (NdExternalMethod) value : null;
    }

    /**
     * Gives the Java reflector form of the extractor for native mapping mode, cached per mapping
     * class. An extractor that already is a reflector is used as is; a Java external method is
     * converted from its underlying Method through the Java reflection support; any other kind of
     * method cannot be called natively and throws.
     */
    private NdJavaMethodReflector getNativeResultExtractor(
        NdServiceExecContext execContext,
        NdClass mapClass) throws NdServiceSessionException
    {
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        Object value = null;
        if (mapClass != null) {
            value = getAgentProperty(serviceAgent, nativeResultExtractorKey + "_" + mapClass.getName());
        }
        else {
            value = nullResultExtractorMarker;
        }
        if (value == null) {
            NdExternalMethod method = getResultExtractor(execContext, mapClass);
            if (method != null) {
                if (method instanceof NdJavaMethodReflector) {
                    value = method;
                    setAgentProperty(serviceAgent, nativeResultExtractorKey + "_" + mapClass.getName(), value);
                }
                else if (method instanceof NdJavaExternalMethodImpl) {
                    Method methodData = ((NdJavaExternalMethodImpl) method).getMethodInfo().getMethod();
                    value = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(methodData);
                    setAgentProperty(serviceAgent, nativeResultExtractorKey + "_" + mapClass.getName(), value);
                }
                else {
                    throw new NdServiceSessionException(execContext,
                        NdStrings.formatOne("NativeResultExtractionNotSupportedForClass", mapClass));
                }
            }
            else {
                setAgentProperty(serviceAgent, nativeResultExtractorKey + "_" + mapClass.getName(), nullResultExtractorMarker);
            }
        }
        else if (value.equals(nullResultExtractorMarker)) {
            value = null;
        }
        return (value != nullResultExtractorMarker) ? (NdJavaMethodReflector) value : null;
    }
    
    private Object resolveDeploymentType(
        NdServiceExecContext execContext,
        NdExecutionContext execCx,
        NdDeploymentValueMapper valueMapper,
        NdType returnBaseType)
            
        throws NdServiceSessionException
    {
        NdServiceClientContextFactory contextFactory = getServiceClientContextFactory();
        NdDeployRulesServiceClientContextFactory factory =
            (NdDeployRulesServiceClientContextFactory) contextFactory;
        NdDeployRulesServiceEntryPointConfig entryPoint = getServiceEntryPointConfig(factory, execContext);
        
        Object returnType = null;
        // An explicit deployment result type on the entry point takes precedence and must resolve;
        // otherwise the default deployment type for the rule return type's descriptor is used, or
        // null when there is no return type.
        String resultTypeString = entryPoint.getDeploymentResultType();
        if (resultTypeString != null) {
            returnType = valueMapper.getDeploymentType(execCx.getClassLoadingContext(), resultTypeString);
            if (returnType == null) {
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatTwo("FailedToLookupRequestedResultTypeForEntryPoint",
                        resultTypeString, entryPoint.getEntryPointId()));
            }
        }
        else {
            if (returnBaseType != null) {
                // Map the return type
                NdExternalTypeDescriptor returnTypeDesc =
                    returnBaseType.getExternalTypeDescriptor();
                returnType = valueMapper.getDefaultDeploymentType(
                   execCx.getClassLoadingContext(), returnTypeDesc);
            }
        }
        
        return returnType;
    }

    /**
     * Turns a rule result into the service's external result. If the result is a rule object, or
     * native mapping is on and the declared type is a class, that class's extractor, if any, is
     * invoked to get the value to return. The value is then mapped to its external form unless a
     * native-mode extractor already produced it.
     */
    protected Object getServiceResult(
        NdServiceExecContext execContext,
        Object baseResult,
        NdType returnBaseType)

        throws NdServiceSessionException
    {
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
        NdExternalMethod extractor = null;
        NdClass resultClass = null;
        // A rule object finds the extractor through its own class; in native mode a raw value has
        // no class, so the declared return class is used instead.
        if (baseResult instanceof NdObject) {
            resultClass = ((NdObject) baseResult).getNdClass();
            extractor = this.getResultExtractor(execContext, resultClass);
        }
        else if (execCx.isInNativeMappingContext() && returnBaseType instanceof NdClass) {
            resultClass = (NdClass) returnBaseType;
            extractor = this.getResultExtractor(execContext, resultClass);
        }

        Object result = baseResult;
        if (extractor != null) {
            try {
                // Invoke and map the result
                if (!execCx.isInNativeMappingContext()) {
                    // Non-native mode: the extractor runs through its runtime binding on the rule
                    // object, with no args.
                    Object[] extractorArgs = new Object[0];
                    result = extractor.getRuntimeBinding().invoke(execCx, (NdExternalObject) baseResult, extractorArgs);
                }
                else {
                    // Native mode: the raw result is first mapped to its external value, then the
                    // reflector calls the extractor on that value with no args.
                    NdJavaMethodReflector nativeExtractor = getNativeResultExtractor(execContext, resultClass);
                    
                    Object mappedLocalValue;
                    try {
                        NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                        Object returnType = null;
                        
                        if (valueMapper instanceof NdDeploymentValueMapper) {
                            returnType = resolveDeploymentType(execContext, execCx,
                                (NdDeploymentValueMapper) valueMapper, returnBaseType);
                        }
                        
                        mappedLocalValue = valueMapper.internalValueToExternalValue(execCx, baseResult, returnType);
                    }
                    catch (RuntimeException rte) {
                        throw new NdServiceSessionException(execContext,
                            NdStrings.formatOne("FailedToConvertResultToServiceResult", baseResult), rte);
                    }
                    
                    result = nativeExtractor.invoke(mappedLocalValue, null);
                }
            }
            catch (NdObjectModelNotBoundException e) {
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("FailedInvokingResultExtractor", baseResult), e);
            }
            catch (InvocationTargetException e) {
                // An NdValueException thrown by the extractor becomes the result itself rather
                // than an error.
                if (e.getTargetException() instanceof NdValueException) {
                    // Grab the exception that was thrown from the target method --
                    // and fall through
                    result = e.getTargetException();
                }
                else {
                  throw new NdServiceSessionException(execContext,
                      NdStrings.formatOne("FailedInvokingResultExtractor", baseResult), e);
                }
            }
            catch (IllegalAccessException e) {
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("FailedInvokingResultExtractor", baseResult), e);
            }
            catch (NdIllegalReturnValueException rve) {
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("FailedInvokingResultExtractor", baseResult), rve);
            }
            catch (RuntimeException e) {
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("FailedInvokingResultExtractor", baseResult), e);
            }
        }

        // Map the result
        Object returnValue = null;
        // A native-mode extractor already returned the external type, so its value is passed
        // through unmapped.
        if (execCx.isInNativeMappingContext() && extractor != null) {
            // If an extractor was used: We already have the correct result type,
            // as determined by the extractor, so don't try to re-marshal the result.
            returnValue = result;
        }
        else {
            try {
                NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                Object returnType = null;
                
                if (valueMapper instanceof NdDeploymentValueMapper) {
                    // Without an extractor the target type comes from the entry point or the rule
                    // return type; with one, from the default deployment type of the extractor's
                    // return descriptor.
                    if (extractor == null) {
                        returnType = resolveDeploymentType(execContext, execCx,
                            (NdDeploymentValueMapper) valueMapper, returnBaseType);
                    }
                    else {
                        NdExternalTypeDescriptor returnTypeDesc =
                            extractor.getReturnType();
                        returnType = ((NdDeploymentValueMapper) valueMapper).getDefaultDeploymentType(
                            execCx.getClassLoadingContext(), returnTypeDesc);
                    }
                }
                
                returnValue = valueMapper.internalValueToExternalValue(execCx, result, returnType);
            }
            catch (RuntimeException rte) {
                throw new NdServiceSessionException(execContext,
                    NdStrings.formatOne("FailedToConvertResultToServiceResult", baseResult), rte);
            }
        }
        return returnValue;
    }

    /**
     * Finds the overload of a named rule set, function or ruleflow to call and wraps it in an
     * invoker. When an input object factory exists, an overload whose single parameter is exactly
     * that object's class wins at once, else the most specific overload whose first parameter
     * accepts the class is taken. Failing that, overloads are matched exactly by arg descriptors.
     * Returns null when nothing matches.
     */
    protected NdDeployRulesServiceSrlInvoker createServiceSrlFunctionalInvoker(
        NdServiceExecContext execContext,
        String functionalName,
        Class functionalType,
        NdExternalTypeDescriptor[] argTypeDescs,
        Object[] srlArgs) throws NdServiceSessionException
    {
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdDeployRulesServiceSrlInvoker result = null;
        NdFunctionalItem funcItem = null;
        NdScriptContext script = null;
        // Compile looks functionals up in the application script context; run time uses the
        // service agent's own script context.
        if (isCompilationContext()) {
            script = serviceAgent.getApplicationScriptContext();
        }
        else {
            script = serviceAgent.getServiceAgentScriptContext();
        }
        Object scriptableFunctional = null;
        // functionalType picks which kind of named functional to fetch; any other type leaves it
        // null, so no overload is found.
        if (functionalType.equals(NdRuleSet.class)) {
            scriptableFunctional = script.lookupRuleSet(functionalName);
        }
        else if (functionalType.equals(NdFunction.class)) {
            scriptableFunctional = script.lookupFunction(functionalName);
        }
        else if (functionalType.equals(NdRuleflowFunctional.class)) {
            scriptableFunctional = script.lookupRuleflowFunctional(functionalName);
        }
        
        // Match the overloads against the class of the service input object, if there is one
        NdDeployRulesServiceObjectFactory serviceObjFactory = getServiceObjectFactory(execContext, srlArgs, false);
        if (serviceObjFactory != null) {
            NdClass serviceObjClass = serviceObjFactory.getAdvisorClass();
            Vector<NdFunctionalItem> compatibleFuncItems = new Vector<NdFunctionalItem>();
            // Overloads form a chain through getNextOverload; the scan stops at the first exact
            // single-parameter match and collects the others that accept the class.
            for (NdFunctionalItem matchItem = (NdFunctionalItem) scriptableFunctional ; matchItem != null ; matchItem = (NdFunctionalItem) matchItem.getNextOverload()) {
                NdParameter[] params = matchItem.getParameters();
                boolean matched = false;
                if (params.length == 1) {
                    NdExternalTypeDescriptor typeDesc = params[0].getType().getExternalTypeDescriptor();
                    matched = typeDesc.equals(serviceObjClass.getExternalTypeDescriptor());
                }
                if (matched) {
                    // Direct signature match: we are done
                    funcItem = matchItem;
                    break;
                }
                else if (params.length > 0 && serviceObjClass.directlyAssignableTo(params[0].getType())) {
                    // This param type is a match candidate: record it for now
                    compatibleFuncItems.addElement(matchItem);
                }
            }
            // No exact match, but one or more subtype matches -- find the most specific type match
            if (funcItem == null && compatibleFuncItems.size() > 0) {
                // Most specific candidate: start with the first and switch whenever a candidate's
                // first parameter type is assignable to the current best's, e.g. with candidates
                // taking Object and then Policy, Policy replaces Object.
                if (compatibleFuncItems.size() > 1) {
                    funcItem = compatibleFuncItems.elementAt(0);
                    NdParameter[] bestParams = funcItem.getParameters();
                    for (int i=1 ; i<compatibleFuncItems.size() ; i++) {
                        NdFunctionalItem matchItem = compatibleFuncItems.elementAt(i);
                        NdParameter[] matchParams = matchItem.getParameters();
                        if (matchParams[0].getType().directlyAssignableTo(bestParams[0].getType())) {
                            funcItem = matchItem;
                            bestParams = matchParams;
                        }
                    }
                }
                else {
                    funcItem = compatibleFuncItems.elementAt(0);
                }
            }
            if (funcItem != null) {
                // Make sure that the return type is accessible
                ensureTypeIsAccessible(execContext,
                    funcItem.getReturnType().getExternalTypeDescriptor());
                // Create functional invoker
                result = new NdDeployRulesServiceSrlInvoker(
                    funcItem, this, serviceObjFactory,
                    execContext.getServiceAgent().getServiceAgentValueMapper());
            }
        }
        
        if (funcItem == null) {
            // Fallback exact match: the arg count comes from the descriptors, where a single void
            // descriptor counts as zero args and null descriptors also count as zero.
            int argCount = 0;
            if (argTypeDescs != null) {
                argCount = argTypeDescs.length;
                // Special case for service invocation of void argument -- no arguments
                if (argTypeDescs.length == 1 && argTypeDescs[0].equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID)) {
                    argCount = 0;
                }
            }
            for (NdFunctionalItem matchFuncItem = (NdFunctionalItem) scriptableFunctional
                 ; matchFuncItem != null
                 ; matchFuncItem = (NdFunctionalItem) matchFuncItem.getNextOverload() )
            {
                NdParameter[] params = matchFuncItem.getParameters();
                boolean found = false;
                if (params.length > 0) {
                    if (params.length == argCount) {
                        found = true;
                        for (int i=0 ; i<params.length ; i++) {
                            // Every parameter descriptor must equal the arg descriptor at the same
                            // position.
                            found = params[i].getType().getExternalTypeDescriptor().equals(argTypeDescs[i]);
                            if (!found) {
                                break;
                            }
                        }
                        if (found) {
                            // Exact match on signature
                            funcItem = matchFuncItem;
                            break;
                        }
                    }
                }
                else if (params.length == 0 && argCount == 0) {
                    // No-arg match
                    funcItem = matchFuncItem;
                    // At compile time with unknown arg types, a functional that has further
                    // overloads is ambiguous and rejected, both on a no-arg match and for any
                    // overload passed over.
                    if (isCompilationContext() && argTypeDescs == null && matchFuncItem.getNextOverload() != null) {
                        throw new NdServiceSessionException(execContext,
                            NdStrings.formatOne("MustSpecifyOverloadedFunctionalArgTypes", functionalName));
                    }
                    break;
                }
                // Check for unknown overloads when argument types are unknown
                if (isCompilationContext() && argTypeDescs == null && matchFuncItem.getNextOverload() != null) {
                    throw new NdServiceSessionException(execContext,
                        NdStrings.formatOne("MustSpecifyOverloadedFunctionalArgTypes", functionalName));
                }
            }
            if (funcItem != null) {
                // Make sure that the return type is accessible
                NdType returnType = funcItem.getReturnType();
                NdExternalTypeDescriptor returnTypeDesc = returnType.getExternalTypeDescriptor();
                // A return type without an external descriptor is skipped rather than made
                // accessible.
                if (returnTypeDesc != null) {
                    ensureTypeIsAccessible(execContext, returnTypeDesc);
                }
                // Create functional invoker
                result = new NdDeployRulesServiceSrlInvoker(
                    funcItem, this, null, execContext.getServiceAgent().getServiceAgentValueMapper());
            }
        }
        
        return result;
    }
    
    /**
     * Creates a Srl invoker for the service.
     */
    protected NdDeployRulesServiceSrlInvoker createServiceSrlInvoker(
        NdServiceExecContext execContext,
        String baseName,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        // Names the functional from the entry point's srl invocation functional, whose declared
        // arg types are made accessible and turned into descriptors; if none is declared and
        // useArgTypesForSignature is on, it uses execute plus the sanitized service name with
        // runtime arg types. Rule sets are tried first, then functions, then ruleflows. Returns
        // null when no name results or nothing matches.
        NdDeployRulesServiceSrlInvoker result = null;
        NdSrlInvocationFunctional srlFunctional = null;
        String functionalName = null;
        NdExternalTypeDescriptor[] argTypeDescs = null;

        NdServiceClientContextFactory contextFactory = getServiceClientContextFactory();
        if (contextFactory instanceof NdDeployRulesServiceClientContextFactory)
        {
            NdDeployRulesServiceClientContextFactory factory =
                (NdDeployRulesServiceClientContextFactory) contextFactory;

            // Extract the declared Srl invocation method/functional (if any)
            NdDeployRulesServiceEntryPointConfig entryPoint = this.getServiceEntryPointConfig(factory, execContext);
            
            srlFunctional = entryPoint.getSrlInvocationFunctional();
            if (srlFunctional != null) {
                functionalName = srlFunctional.getSrlName();
                String[] argTypeNames = srlFunctional.getSrlArgumentType();
                
                if (argTypeNames != null) {
                    argTypeDescs = new NdExternalTypeDescriptor[argTypeNames.length];
                    for (int i=0 ; i<argTypeNames.length ; i++) {
                        ensureTypeIsAccessible(execContext, argTypeNames[i]);
                        try {
                            argTypeDescs[i] = this.lookupTypeDescriptor(execContext, argTypeNames[i]);
                        }
                        catch (NdServiceSessionException sse) {
                            throw new NdServiceSessionException(execContext,
                                NdStrings.formatTwo("FailedToLookupTypeForFunctionalArgument", Integer.toString(i), srlFunctional.getSignatureString()), sse);
                        }
                    }
                }
            }
        }
            
        // If we have no explicit Srl invocation method info, construct a default method name
        // based on the given service name (with the arguments' external type descriptors)
        if (functionalName == null) {
            // Default to an "execute" functional named after the service
            if (useArgTypesForSignature) {
                // e.g. service name Loan Check.v2 becomes executeLoan_Check_v2.
                functionalName = "execute" + this.sanitizeName(baseName);
                
                // initEntryPoint passes null args, so the arg types stay unknown and only an
                // overload matching zero args can be chosen.
                if (srlArgs != null) {
                    // Use the service arg values to determine the methods arg types
                    NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
                    argTypeDescs = new NdExternalTypeDescriptor[srlArgs.length];
                    for (int i=0 ; i<srlArgs.length ; i++) {
                        NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                        NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
                        argTypeDescs[i] = valueMapper.getInternalTypeDescriptor(execCx, srlArgs[i]);
                        ensureTypeIsAccessible(execContext, argTypeDescs[i]);
                    }
                }
                else {
                    argTypeDescs = null;
                }
            }
            
            // No functional to invoke: no invoker
            if (functionalName == null) {
                // Flag off and no declared functional: there is nothing to call.
                return result;
            }
        }

        try {
            // Look up the functional invocation values first
            NdDeployRulesServiceSrlInvoker srlFuncInvoker = null;
            srlFuncInvoker = this.createServiceSrlFunctionalInvoker(
                execContext, functionalName, NdRuleSet.class, argTypeDescs, srlArgs);
            if (srlFuncInvoker == null) {
                srlFuncInvoker = this.createServiceSrlFunctionalInvoker(
                    execContext, functionalName, NdFunction.class, argTypeDescs, srlArgs);
            }
            if (srlFuncInvoker == null) {
                srlFuncInvoker = this.createServiceSrlFunctionalInvoker(
                    execContext, functionalName, NdRuleflowFunctional.class, argTypeDescs, srlArgs);
            }
            
            // If we didn't find a match, and the functional was declared without
            // argument types, retry with the types of the service args
            if (useArgTypesForSignature && srlFuncInvoker == null &&
                srlFunctional != null && srlFunctional.getSrlArgumentType() == null)
            {
                // Retry only for a declared functional without arg types: the runtime arg
                // descriptors are tried against rule sets and functions, not ruleflows.
                if (srlArgs != null) {
                    // Use the service arg values to determine the methods arg types
                    NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
                    argTypeDescs = new NdExternalTypeDescriptor[srlArgs.length];
                    for (int i=0 ; i<srlArgs.length ; i++) {
                        NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                        NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
                        argTypeDescs[i] = valueMapper.getInternalTypeDescriptor(execCx, srlArgs[i]);
                        ensureTypeIsAccessible(execContext, argTypeDescs[i]);
                    }
                }
                else {
                    argTypeDescs = null;
                }
                srlFuncInvoker = this.createServiceSrlFunctionalInvoker(
                    execContext, functionalName, NdRuleSet.class, argTypeDescs, srlArgs);
                if (srlFuncInvoker == null) {
                    srlFuncInvoker = this.createServiceSrlFunctionalInvoker(
                        execContext, functionalName, NdFunction.class, argTypeDescs, srlArgs);
                }
            }
            
            if (srlFuncInvoker != null) {
                result = srlFuncInvoker;
            }
        }
        catch (RuntimeException e) {
            // Runtime failures in the lookups are wrapped as session exceptions.
            throw new NdServiceSessionException(execContext, e);
        }

        return result;
    }
    
    /**
     * Returns the registered Srl invoker for the current service request.
     */
    private NdDeployRulesServiceSrlInvoker getSrlInvoker(
        NdServiceExecContext execContext,
        Object[] srlArgs)

        throws NdServiceSessionException
    {
        // The invoker is created once per entry point and cached on the agent, or a marker when
        // none was found; the srlArgs of that first call decide any match by runtime types for all
        // later calls.
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        Object value = getAgentProperty(serviceAgent, srlInvokerKey);
        if (value == null) {
            // Attempt to create invoker
            NdDeployRulesServiceSrlInvoker invoker = this.createServiceSrlInvoker(
                execContext, execContext.getService().getServiceId().getServiceName(), srlArgs);
            if (invoker != null) {
                value = invoker;
                setAgentProperty(serviceAgent, srlInvokerKey, value);
            }
            else {
                setAgentProperty(serviceAgent, srlInvokerKey, nullSrlInvokerMarker);
            }
        }
        else if (value.equals(nullSrlInvokerMarker)) {
            value = null;
        }
        return (value != nullSrlInvokerMarker) ? (NdDeployRulesServiceSrlInvoker) value : null;
    }

    protected Object invokeService(
        NdServiceExecContext execContext,
        Object[] srlArgs)
    
        throws NdServiceSessionException, NdExitException
    {
        Object result = null;
        
        NdDeployRulesServiceSrlInvoker srlInvoker = null;
        if (isSrlInvokerEnabled()) {
            srlInvoker = getSrlInvoker(execContext, srlArgs);
        }
        if (srlInvoker != null) {
            // No invoker means the configuration named nothing callable, which is always an error
            // here.
            result = srlInvoker.invoke(execContext, srlArgs);
        }
        else {
            // Fail -- no srl service method found to invoke
            throw new NdServiceSessionException(execContext,
                NdStrings.lookup("FailedToFindInvokableService"));
        }
            
        return result;
    }

    protected NdType getInvokerSrlReturnType(
        NdServiceExecContext execContext,
        Object[] srlArgs)
    
        throws NdServiceSessionException
    {
        NdDeployRulesServiceSrlInvoker srlInvoker = null;
        if (isSrlInvokerEnabled()) {
            srlInvoker = getSrlInvoker(execContext, srlArgs);
        }
        
        if (srlInvoker != null) {
            // An extractor on a returned class changes what the caller receives, so its return
            // type is reported instead, e.g. a Quote class whose extractor returns String reports
            // the String type.
            NdType returnType = srlInvoker.getSrlReturnType();
            
            // If the returnType is a class type with a result extractor,
            // use the return type of the extractor instead.
            if (returnType instanceof NdClass) {
                NdClass retClass = (NdClass) returnType;
                NdExternalMethod extractor = this.getResultExtractor(execContext, retClass);
                if (extractor != null) {
                    returnType = this.lookupType(execContext, extractor.getReturnType());
                }
            }
            return returnType;
        }
        else {
            throw new NdServiceSessionException(execContext,
                NdStrings.lookup("FailedToFindInvokableService"));
        }
    }

    /*** Private methods ***/
    
    private String entryPointKey(String key)
    {
        // e.g. entry point id quote and the invoker key give
        // EntryPoint:quote:DeployRulesServiceClientContext:ServiceSrlInvoker; with no id the key
        // is used unchanged.
        String entryPointId = getServiceEntryPointId();
        String adjustedKey;
        if (entryPointId != null) {
            StringBuffer buf = new StringBuffer(entryPointKeyPrefix);
            buf.append(keySeparator);
            buf.append(entryPointId);
            buf.append(keySeparator);
            buf.append(key);
            adjustedKey = buf.toString();
        }
        else {
            adjustedKey = key;
        }
        return adjustedKey;
    }
    
    private void setAgentProperty(NdRulesServiceAgent serviceAgent, String key, Object value)
    {
        serviceAgent.setPropertyValue(entryPointKey(key), value);
    }
    
    private Object getAgentProperty(NdRulesServiceAgent serviceAgent, String key)
    {
        return serviceAgent.getPropertyValue(entryPointKey(key));
    }

    protected NdDeployRulesServiceEntryPointConfig getServiceEntryPointConfig(NdServiceExecContext execContext) throws NdServiceSessionException
    {
        // Accepts any factory: a non-deploy factory, like a missing entry point, ends in
        // NoSuchEntryPoint.
        String entryPointId = getServiceEntryPointId();
        NdDeployRulesServiceEntryPointConfig entryPoint = null;

        NdServiceClientContextFactory factory = getServiceClientContextFactory();
        if (factory instanceof NdDeployRulesServiceClientContextFactory) {
            entryPoint = getServiceEntryPointConfig((NdDeployRulesServiceClientContextFactory) factory, execContext);
        }
        if (entryPoint == null) {
            throw new NdServiceSessionException(execContext,
                NdStrings.formatOne("NoSuchEntryPoint", entryPointId));
        }
        return entryPoint;
    }

    protected NdDeployRulesServiceEntryPointConfig getServiceEntryPointConfig(
        NdDeployRulesServiceClientContextFactory factory,
        NdServiceExecContext execContext)
    
        throws NdServiceSessionException
    {
        String entryPointId = getServiceEntryPointId();
        NdDeployRulesServiceEntryPointConfig entryPoint;
        // No id selects the first configured entry point, index 0.
        if (entryPointId == null) {
            // Use the first entry point defined
            entryPoint = factory.getDeployRulesServiceEntryPointConfig(0);
        }
        else {
            entryPoint = (NdDeployRulesServiceEntryPointConfig)
                factory.getServiceEntryPointConfigById(entryPointId);
        }
        if (entryPoint == null) {
            throw new NdServiceSessionException(execContext,
                NdStrings.formatOne("NoSuchEntryPoint", entryPointId));
        }

        return entryPoint;
    }

    /**
     * Prepares one entry point for compile by calling the same lookups a live call would, so their
     * accessibility checks record types and their results are cached. Mapper, poster and
     * invoker-mapper contexts resolve the input mapping class and its extractor; invoker contexts
     * resolve the invoker's return type; every context builds its output factory. srlArgs are
     * passed as null throughout.
     */
    private void initEntryPoint(String entryPointId, NdServiceExecContext execContext) throws NdServiceSessionException
    {
        // Set the entry point to be initialized
        this.setServiceEntryPointId(entryPointId);
        
        if (this instanceof NdDeployMapperRulesServiceClientContext ||
            this instanceof NdDeployPosterRulesServiceClientContext ||
            this instanceof NdDeployInvokerMapperRulesServiceClientContext)
        {
            if (isInputObjectEnabled()) {
                // Resolve the input mapping class and its result extractor
                String mappingClassName = getServiceMappingArgsInputObjectMappingClass(execContext, null);
                if (mappingClassName != null) {
                    NdClass mappingClass = lookupClass(execContext, mappingClassName);
                    getResultExtractor(execContext, mappingClass);
                }
            }
            else if (isMappingClassEnabled()) {
                NdServiceClientContextFactory factory = getServiceClientContextFactory();
                if (factory instanceof NdDeployRulesServiceClientContextFactory)
                {
                    NdDeployRulesServiceClientContextFactory cxFactory = (NdDeployRulesServiceClientContextFactory) factory;
                    NdDeployRulesServiceEntryPointConfig entryPoint = this.getServiceEntryPointConfig(cxFactory, execContext);
                    
                    NdSrlFunctional srlFunctional = entryPoint.getSrlResultExtractorFunctional();
                    
                    // Resolve the mapping class and result extractor of each non-array service arg
                    String[] mappingClassNames = entryPoint.getSrlMappingClass();
                    if (mappingClassNames != null) {
                        int n = mappingClassNames.length;
                        for (int i=0 ; i<n ; i++) {
                            String mappingClassName = getMappingClassName(execContext, null, i);
                            // The raw configured names keep their brackets here, so array
                            // arguments are skipped and only single-object mapping classes get an
                            // extractor lookup.
                            if (!mappingClassName.startsWith("[") && !mappingClassName.endsWith("[]")) {
                                NdClass mapClass = lookupClass(execContext, mappingClassName);
                                getResultExtractor(execContext, mapClass);
                            }
                        }
                    }
                    else {
                        // An extractor with no mapping class has nothing to run on and is a
                        // configuration error.
                        if (srlFunctional != null) {
                            throw new NdServiceSessionException(execContext,
                                NdStrings.lookup("MappingClassNotSpecified"));
                        }
                    }
                }
            }
        }
        if (this instanceof NdDeployInvokerRulesServiceClientContext && isSrlInvokerEnabled()) {
            // Trigger initialization of Srl invoker functional return type
            getInvokerSrlReturnType(execContext, null);
        }
        if (isOutputObjectEnabled()) {
            // Trigger initialization of output objects and mapping classes
            this.getServiceOutputFactory(execContext, null);
        }
    }
    
    /**
     * Scans all of the entry point paths of the deploy server entry points to extract the
     * external type descriptors that are relevant to compiled service code.
     */
    public NdExternalTypeDescriptor[] compile(NdServiceExecContext execContext) throws NdServiceSessionException
    {
        try {
            // compiling makes every accessibility check record descriptors into the fresh table;
            // the finally block resets both so later live calls record nothing, even if an entry
            // point throws.
            compiling = true;
            compiledTypeDescriptors = new Hashtable();
            NdServiceEntryPointConfig[] entryPoints =
                getServiceClientContextFactory().getServiceEntryPointConfig();
            
            for (int i=0 ; i<entryPoints.length ; i++) {
                // Each entry point is initialized in turn, leaving this context's entry point id
                // set to the last one.
                initEntryPoint(entryPoints[i].getEntryPointId(), execContext);
            }
            
            NdExternalTypeDescriptor[] typeDescList = new NdExternalTypeDescriptor[compiledTypeDescriptors.size()];
            
            // Keys come in Hashtable enumeration order, so the order of the result is not defined.
            Enumeration keys = compiledTypeDescriptors.keys();
            for (int i=0 ; keys.hasMoreElements() ; i++) {
                typeDescList[i] = (NdExternalTypeDescriptor) keys.nextElement();
            }
            
            return typeDescList;
        }
        finally {
            compiling = false;
            compiledTypeDescriptors = null;
        }
    }

    private boolean compiling;   // true while in the middle of compilation
    
    /**
     * Non-null only inside compile; each descriptor is stored as both key and value, used as a
     * set.
     */
    private Hashtable compiledTypeDescriptors;
    
    protected boolean isCompilationContext()
    {
        return compiling;
    }
    
    protected void unmapArguments(NdServiceExecContext execContext)
    {
        // Unmap service data objects
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        // Three undo steps: unmap every mapped service data object of the session, apply an
        // explicit unmap to each rule object among the recorded args, including elements of array
        // args, then remove the objects inserted into the knowledge source.
        NdAdvisorExternalObjectMapper mapper = serviceAgent.getObjectMapper();
        NdObject[] mappedObjects = this.getAllMappedServiceData();
        for (int i=0 ; i<mappedObjects.length ; i++) {
            mapper.unmapInstance(mappedObjects[i].getImplementationObject());
        }

        // Unmap the mapped service args
        Object[][] allObjectArgs = getAllMapperSrlServiceArgs();
        for (int i = 0; i<allObjectArgs.length ; i++) {
            Object[] objectArgs = allObjectArgs[i];
            for (int j = 0 ; j<objectArgs.length ; j++) {
                // Array args recorded by mapArguments are Object[] of mapped elements, so each
                // element is checked.
                if (isArrayValue(objectArgs[j])) {
                    Object[] array = (Object[]) objectArgs[j];
                    int arrayLen = array.length;
                    for (int k=0 ; k<arrayLen ; k++) {
                        Object element = null;
                        try {
                            element = array[k];
                        }
                        catch (IllegalArgumentException iae) {
                            throw new NdServiceSessionRuntimeException(execContext,
                                NdStrings.formatOne("CannotGetArrayLength", Integer.toString(j)), iae);
                        }
                        catch (ArrayIndexOutOfBoundsException aioobe) {
                            throw new NdServiceSessionRuntimeException(execContext,
                                NdStrings.formatOne("CannotGetArrayLength", Integer.toString(j)), aioobe);
                        }
                        if (element instanceof NdObject) {
                            ((NdObject) element).applyExplicitUnmap();
                        }
                    }
                } else if (objectArgs[j] instanceof NdObject) {
                    ((NdObject) objectArgs[j]).applyExplicitUnmap();
                }
            }
        }
        
        // Remove all inserted objects
        this.removeAllInsertedObjects(serviceAgent.getServiceAgentExecutionContext());
    }
    
    /**
     * Returns the mapped object arguments for any explicit arg objects mapped
     * by this service.  The default implementation returns the value of getAllSrlServiceArgs().
     */
    protected Object[][] getAllMapperSrlServiceArgs()
    {
        // Subclasses can override this to give unmapArguments a different set of mapped args.
        return getAllSrlServiceArgs();
    }
    
    /**
     * Maps the current call into rule objects. If an input object factory yields an object, that
     * single object becomes the service data and is mapped whole; otherwise each mapper arg is
     * mapped by its mapping class, element by element for arrays, and recorded as the srl args.
     * Rule objects get an explicit map; other values are inserted into the knowledge source. In
     * optimized execution the conversions run inside a native mapping context.
     */
    protected void mapArguments(NdServiceExecContext execContext)
    {
        // Map service data objects
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
        NdAdvisorExternalObjectMapper mapper = serviceAgent.getObjectMapper();
        NdExecutionContext execCx = serviceAgent.getServiceAgentExecutionContext();
        boolean isOptimizedExecution;
        try {
            // Optimized when the agent has optimized inference rule sets and the entry point does
            // not force mapping.
            isOptimizedExecution = !shouldMapObjects(execContext, execCx);
        }
        catch (NdServiceSessionException sse) {
            throw new NdServiceSessionRuntimeException(execContext, sse);
        }
        boolean wasInNativeMappingContext = false;
        if (isOptimizedExecution) {
            // begin returns the prior state, which end restores in the finally block, so nesting
            // keeps an outer context intact.
            wasInNativeMappingContext = execCx.beginNativeMappingContext();
        }
        Object inputObject = null;
        try {
            inputObject = getServiceMappingArgsInputObject(execContext, getMapperArgs());
        }
        catch (NdServiceSessionException sse) {
            throw new NdServiceSessionRuntimeException(execContext, sse);
        }
        finally {
            if (isOptimizedExecution) {
                execCx.endNativeMappingContext(wasInNativeMappingContext);
            }
        }
        if (inputObject != null) {
            this.setServiceData(inputObject);

            NdClass mappingClass = this.getServiceDataMappingClass(execContext, inputObject);
            // Standard mode maps the input object by its class name; optimized mode maps it only
            // if the class requires instance mapping, else inserts the raw object and clears the
            // mapped data so extractMapperServiceResult falls back to the raw object.
            if (!isOptimizedExecution) {
                // Map the base object
                this.setMappedServiceData(
                    mapper.mapInstance(mappingClass.getName(), inputObject));
            }
            else {
                if (ImperativeClassUtil.requiresInstanceMapping(mappingClass)) {
                    this.setMappedServiceData(
                        mapper.mapInstance(mappingClass.getName(), inputObject));
                }
                else {
                    this.setMappedServiceData(null);

                    this.insertObject(execCx, inputObject);
                }
            }
        }
        else {
            Object[] mapperArgs = getMapperArgs();
            
            // No args counts as zero args; then nothing is mapped and an empty array is recorded.
            if (mapperArgs == null) {
                mapperArgs = new Object[0];
            }
            
            Object[] mappedArgs = new Object[mapperArgs.length];
            
            this.mappingClassNames = new String[mapperArgs.length];
            for (int i=0 ; i<mapperArgs.length ; i++) {
                // Null and primitive args cannot become rule objects and fail with the arg index.
                if (mapperArgs[i] == null) {
                    throw new NdServiceSessionRuntimeException(execContext,
                        NdStrings.formatOne("CannotMapNullServiceArgument", Integer.toString(i)) + "\n" + NdStrings.lookup("NoMatchingServiceDataClass"));
                }
                NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
                {
                    NdExternalTypeDescriptor typeDesc = valueMapper.getInternalTypeDescriptor(
                        serviceAgent.getServiceAgentExecutionContext(), mapperArgs[i]);
                    if ((Object) typeDesc instanceof NdAdvisorExternalPrimitiveType) {
                        throw new NdServiceSessionRuntimeException(execContext,
                            NdStrings.formatOne("CannotMapPrimitiveServiceArgument", Integer.toString(i)) + "\n" + NdStrings.lookup("NoMatchingServiceDataClass"));
                    }
                }

                boolean isArray;
                String mappingClassName = null;
                try {
                    // The mapping class name still has its array brackets here; they mark the arg
                    // as an array and are stripped into mappingClassNames, which
                    // extractMapperServiceResult reads later.
                    mappingClassName = getServiceMappingClass(execContext, getMapperArgs(), i);
                }
                catch (NdServiceSessionException sse) {
                    throw new NdServiceSessionRuntimeException(execContext, sse);
                }
                if (mappingClassName != null) {
                    // Strip the array brackets from the mapping class name
                    if (mappingClassName.startsWith("[")) { // assume JS array syntax
                        isArray = true;
                        mappingClassNames[i] = mappingClassName.substring(1, mappingClassName.length() - 1);
                    } else if (mappingClassName.endsWith("[]")) { // assume java syntax
                        isArray = true;
                        mappingClassNames[i] = mappingClassName.substring(0, mappingClassName.length() - 2);
                    } else {
                        isArray = false;
                        mappingClassNames[i] = mappingClassName;
                    }
                }
                else {
                    isArray = false;
                    mappingClassNames[i] = null;
                }

                NdValueMapper mapperValueMapper = serviceAgent.getServiceAgentValueMapper();
                // Need to map each element of the array if the arg object is an array
                if (isArray) {
                    NdExternalTypeDescriptor mappingClassDesc = null;
                    // With no mapping class, elements are mapped against the generic Object
                    // descriptor.
                    if (mappingClassNames[i] == null) {
                        mappingClassDesc = NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
                    }
                    else {
                        try {
                            NdClass mappingClass = lookupClass(execContext, mappingClassNames[i]);
                            mappingClassDesc = mappingClass.getExternalTypeDescriptor();
                        }
                        catch (NdServiceSessionException sse) {
                            throw new NdServiceSessionRuntimeException(execContext,
                                NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), sse);
                        }
                    }
                    
                    Object[] elements;
                    try {
                        // The value mapper splits the external array into its element values, each
                        // mapped separately below.
                        elements = mapperValueMapper.externalValueArrayToExternalValues(
                            serviceAgent.getServiceAgentExecutionContext(), mapperArgs[i]);
                    }
                    catch (RuntimeException e) {
                        throw new NdServiceSessionRuntimeException(execContext,
                             NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), e);
                    }
                    int arrayLen;
                    try {
                        arrayLen = elements.length;
                    }
                    catch (IllegalArgumentException iae) {
                        throw new NdServiceSessionRuntimeException(execContext,
                            NdStrings.formatOne("CannotGetArrayLength", Integer.toString(i)), iae);
                    }
                    // Map each of the array elements
                    boolean wasInNativeMappingContext2 = false;
                    if (isOptimizedExecution) {
                        wasInNativeMappingContext2 = execCx.beginNativeMappingContext();
                    }
                    Object[] mappedValues = new Object[arrayLen];
                    try {
                        for (int k=0 ; k<arrayLen ; k++) {
                            Object value = elements[k];
                            try {
                                mappedValues[k] = mapperValueMapper.externalValueToInternalValue(
                                    serviceAgent.getServiceAgentExecutionContext(), value, mappingClassDesc);
                            }
                            catch (NdIllegalReturnValueException irve) {
                                throw new NdServiceSessionRuntimeException(execContext,
                                    NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), irve);
                            }
                            catch (RuntimeException e) {
                                throw new NdServiceSessionRuntimeException(execContext,
                                     NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), e);
                            }
                        }
                    }
                    finally {
                        if (isOptimizedExecution) {
                            execCx.endNativeMappingContext(wasInNativeMappingContext2);
                        }
                    }
                    // The recorded arg is the array of mapped elements, which unmapArguments
                    // walks.
                    mappedArgs[i] = mappedValues;
                    for (int k = 0; k < mappedValues.length; k++) {
                        if (mappedValues[k] instanceof NdObject) {
                            ((NdObject) mappedValues[k]).applyExplicitMap();
                        } else {
                            this.insertObject(execCx, mappedValues[k]);
                        }
                    }
                }
                else {
                    NdExternalTypeDescriptor mappingClassDesc = null;
                    if (mappingClassNames[i] == null) {
                        mappingClassDesc = NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
                    }
                    else {
                        try {
                            NdClass mappingClass = lookupClass(execContext, mappingClassNames[i]);
                            mappingClassDesc = mappingClass.getExternalTypeDescriptor();
                        }
                        catch (NdServiceSessionException sse) {
                            throw new NdServiceSessionRuntimeException(execContext,
                                NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), sse);
                        }
                    }
                    Object mappedArg;
                    boolean wasInNativeMappingContext2 = false;
                    if (isOptimizedExecution) {
                        wasInNativeMappingContext2 = execCx.beginNativeMappingContext();
                    }
                    try
                    {
                        mappedArg = mapperValueMapper.externalValueToInternalValue(
                            serviceAgent.getServiceAgentExecutionContext(), mapperArgs[i], mappingClassDesc);
                    }
                    catch (NdIllegalReturnValueException irve) {
                        throw new NdServiceSessionRuntimeException(execContext,
                             NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), irve);
                    }
                    catch (RuntimeException e) {
                        throw new NdServiceSessionRuntimeException(execContext,
                             NdStrings.formatOne("CannotMapServiceArgument", Integer.toString(i)), e);
                    }
                    finally {
                        if (isOptimizedExecution) {
                            execCx.endNativeMappingContext(wasInNativeMappingContext2);
                        }
                    }
                    mappedArgs[i] = mappedArg;
                    
                    if (mappedArg instanceof NdObject) {
                        ((NdObject) mappedArg).applyExplicitMap();
                    }
                    else {
                        this.insertObject(execCx, mappedArg);
                    }
                }
            }
            
            // Record mapped args
            setSrlServiceArgs(mappedArgs);
        }
    }
    
    /**
     * Inserts the given object into the OPSJ knowledge source, if there is one.
     */
    protected void insertObject(NdExecutionContext execCx, Object obj)
    {
        // Requires the execution context to be a rules script execution context. With no knowledge
        // source the object is neither inserted nor tracked.
        NdScriptContext scriptCx =
            ((NdRulesScriptExecutionContext) execCx).getScriptContext();
        NdOPSJKnowledgeSource ksrc = scriptCx.getOPSJKnowledgeSource();

        if (ksrc != null) {
            // Agents with OPSJ object patterns insert through the built-ins support; others insert
            // directly in the current evaluation context. removeAllInsertedObjects makes the same
            // choice when removing.
            if (scriptCx.getAgent().getHasOPSJObjectPatterns()) {
                ((NdDefCommonBuiltIns) ((Object) scriptCx.getBuiltInsSupport())).insert(obj);
            }
            else {
                ksrc.insert(scriptCx.getCurrentEvalCx(), obj);
            }
            if (insertedObjects == null) {
                insertedObjects = new NdArrayList();
            }
            // Every insert is appended, repeats included, so each one is removed later.
            insertedObjects.addElement(obj);
        }
    }
    
    /**
     * Removes all inserted objects from the OPSJ knowledge source.
     */
    protected void removeAllInsertedObjects(NdExecutionContext execCx)
    {
        NdScriptContext scriptCx =
            ((NdRulesScriptExecutionContext) execCx).getScriptContext();
        NdOPSJKnowledgeSource ksrc = scriptCx.getOPSJKnowledgeSource();

        if (ksrc != null) {
            // Nothing inserted means nothing to remove; the list itself is kept and is only
            // dropped by cleanUpAllInvocations.
            if (insertedObjects == null) {
                return;
            }
            boolean deleteWithInsertedNamedObjects =
                scriptCx.getAgent().getHasOPSJObjectPatterns();
            for (int i=0 ; i<insertedObjects.size() ; i++) {
                if (deleteWithInsertedNamedObjects) {
                    ((NdDefCommonBuiltIns) ((Object) scriptCx.getBuiltInsSupport())).remove(insertedObjects.elementAt(i));
                }
                else {
                    ksrc.delete(scriptCx.getCurrentEvalCx(), insertedObjects.elementAt(i));
                }
            }
        }
    }
    
    /**
     * Objects inserted into the OPSJ knowledge source during the session; null until the first
     * insert.
     */
    private NdArrayList insertedObjects;
    
    protected Object[] getMapperArgs()
    {
        // Hook for subclasses; by default the raw service args are the ones mapped.
        return getServiceArgs();
    }
    
    protected Object[] getFunctionalArgs()
    {
        // Hook for subclasses; defaults to the raw service args.
        return getServiceArgs();
    }
    
    private boolean shouldMapObjects(NdServiceExecContext execContext, NdExecutionContext execCx)
        throws NdServiceSessionException
    {
        // Mapping is needed unless the agent has optimized inference rule sets; even then the
        // entry point can force it.
        boolean shouldMapObjects = !((NdRulesScriptExecutionContext) execCx).
            getScriptContext().getAgent().getHasOptimizedInferenceRuleSets();
        if (!shouldMapObjects) {
            NdServiceClientContextFactory contextFactory = getServiceClientContextFactory();
            if (contextFactory instanceof NdDeployRulesServiceClientContextFactory)
            {
                NdDeployRulesServiceClientContextFactory factory =
                    (NdDeployRulesServiceClientContextFactory) contextFactory;

                NdDeployRulesServiceEntryPointConfig entryPoint = this.getServiceEntryPointConfig(factory, execContext);
                if (entryPoint.getAlwaysMapObjectsForDefaultModeRuleSets()) {
                    shouldMapObjects = true;
                }
            }
        }
        return shouldMapObjects;
    }

    /**
     * Builds the service result after the rules ran. With service data, the result comes from the
     * mapped or raw data object through getServiceResult. Otherwise each recorded srl arg is
     * mapped back: array args return the caller's original value, others go through
     * getServiceResult with their mapping class, and the results are packed into one external
     * array before the intermediate values are released.
     */
    protected Object extractMapperServiceResult(NdServiceExecContext execContext)
    {
        NdExecutionContext execCx = ((NdRulesServiceAgent) execContext.getServiceAgent()).
            getServiceAgentExecutionContext();
        boolean isOptimizedExecution;
        try {
            isOptimizedExecution = !shouldMapObjects(execContext, execCx);
        }
        catch (NdServiceSessionException sse) {
            throw new NdServiceSessionRuntimeException(execContext, sse);
        }
        
        Object baseResult;
        
        Object serviceData = this.getServiceData();

        if (serviceData != null) {
            boolean wasInNativeMappingContext = false;
            if (isOptimizedExecution) {
                wasInNativeMappingContext = execCx.beginNativeMappingContext();
            }
            
            try {
                NdObject mappedData = this.getMappedServiceData();
                
                NdClass mappedDataClass;
                Object result;

                // Optimized mode may have left mapped data null, so the raw object and its
                // looked-up mapping class are used.
                if (mappedData == null) {
                    mappedDataClass = this.getServiceDataMappingClass(execContext, serviceData);
                    result = serviceData;
                }
                else {
                    mappedDataClass = mappedData.getNdClass();
                    result = mappedData;
                }
                baseResult = this.getServiceResult(execContext, result, mappedDataClass);
            }
            catch (NdServiceSessionException sse) {
                throw new NdServiceSessionRuntimeException(execContext, sse);
            }
            finally {
                if (isOptimizedExecution) {
                    execCx.endNativeMappingContext(wasInNativeMappingContext);
                }
            }
        }
        else {
            boolean wasInNativeMappingContext = false;
            if (isOptimizedExecution) {
                wasInNativeMappingContext = execCx.beginNativeMappingContext();
            }
            
            Object[] serviceArgs = getMapperArgs();
            
            Object[] srlArgs = this.getSrlServiceArgs();
            
            // Requires mapArguments to have run for this call; the srl args and mapper args are
            // matched by index.
            Object[] newArgs = new Object[srlArgs.length];
            
            try {
                for (int i=0 ; i<newArgs.length ; i++) {
                    if (isArrayValue(srlArgs[i])) {
                        // Array args return the caller's original array rather than a rebuilt one.
                        newArgs[i] = serviceArgs[i];
                    }
                    else {
                        try {
                            if (srlArgs[i] instanceof NdObject) {
                                newArgs[i] = this.getServiceResult(execContext, srlArgs[i], ((NdObject) srlArgs[i]).getNdClass());
                            }
                            else {
                                // Non-rule values use the mapping class name that mapArguments
                                // stored for this index, or the closest class when that name is
                                // null.
                                newArgs[i] = this.getServiceResult(execContext, srlArgs[i],
                                    getMappingClass(execContext, this.mappingClassNames[i], srlArgs[i]));
                            }
                        }
                        catch (NdServiceSessionException sse) {
                            throw new NdServiceSessionRuntimeException(execContext, sse);
                        }
                    }
                }
            }
            finally {
                if (isOptimizedExecution) {
                    execCx.endNativeMappingContext(wasInNativeMappingContext);
                }
            }
            
            NdValueMapper resultValueMapper = execContext.getServiceAgent().getServiceAgentValueMapper();
            NdExecutionContext resultExecCx = execContext.getServiceAgent().getServiceAgentExecutionContext();
            // Packs the per-arg results into one external array; each non-array intermediate value
            // is then released, leaving the caller's original arrays untouched.
            baseResult = resultValueMapper.externalValuesToExternalValueArray(resultExecCx, newArgs);
            for (int i = 0; i < newArgs.length; i++) {
                if (!isArrayValue(srlArgs[i]) && newArgs[i] != null) {
                    resultValueMapper.releaseExternalValue(resultExecCx, newArgs[i]);
                }
            }
        }
        
        return baseResult;
    }
    
    private boolean isArrayValue(Object obj) {
        boolean result = false;
        if (obj != null) {
            // Null is never an array; otherwise the check is delegated to NdDotNETLib.
            result = NdDotNETLib.isObjectAnArray(obj);
        }
        return result;
    }
    
    /*** Static block to load system configuration ***/
    
    static
    {
        // Configuration based on system properties
        
        String useImplicitInputFlag = NdSystemProperties.getSystemProperty(USE_IMPLICIT_SERVICE_INPUT_OBJECT_FACTORY_NAME);
        // Only the exact lowercase string true enables a flag; an unset property or any other
        // value leaves it off.
        useImplicitInputFactory = (useImplicitInputFlag != null) && useImplicitInputFlag.equals("true");
        
        String useImplicitOutputFlag = NdSystemProperties.getSystemProperty(USE_IMPLICIT_SERVICE_OUTPUT_OBJECT_FACTORY_NAME);
        useImplicitOutputFactory = (useImplicitOutputFlag != null) && useImplicitOutputFlag.equals("true");
        
        String useArgTypesForSignatureFlag = NdSystemProperties.getSystemProperty(USE_SERVICE_ARG_TYPES_FOR_FUNCTION_SIGNATURE);
        useArgTypesForSignature = (useArgTypesForSignatureFlag != null) && useArgTypesForSignatureFlag.equals("true");
    }
    
    /**
     * Replaces each separator character in the given name by an underscore.
     */
    private String sanitizeName(String input)
    {
        // e.g. Loan Check.v2 becomes Loan_Check_v2; each character found in nameSeparatorChars
        // becomes one underscore, so the length never changes.
        StringBuffer buf = new StringBuffer();
        char[] inChars = input.toCharArray();
        for (int i=0 ; i<inChars.length ; i++) {
            boolean isSeparator = false;
            for (int k=0 ; k<nameSeparatorChars.length ; k++) {
                if (inChars[i] == nameSeparatorChars[k]) {
                    isSeparator = true;
                    break;
                }
            }
            if (isSeparator) {
                buf.append('_');
            }
            else {
                buf.append(inChars[i]);
            }
        }
        return buf.toString();
    }

    /**
     * Checked by a linear scan for every input character.
     */
    private static final char[] nameSeparatorChars = new char[] {
        ' ', '\t', ';', '?', ',', '.', ':', '/', '*', '+', '-', '(', ')', '"', '!', '>', '<', '&',
        '~', '@', '$', '^', '[', ']', '\\', '|', '`'
    };

    /**
     * Name of the static creation method that createObjectFactory looks up on service object
     * classes.
     */
    private static final String newInstanceName = "newInstance";
    
    private static final String executeName = "execute";
}
