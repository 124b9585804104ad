/*
 * Collects deployable rule artifacts from a rules project and answers queries about them:
 * functionals extracted from the repository, BOM classes that can wrap a functional's single
 * argument or be built from BOM-typed arguments, and the methods usable as constructors,
 * initializers or result extractors. Results are cached lazily in fields (mapping classes,
 * functionals, a per-functional wrapper cache and a class wrapper index) until reset() clears
 * them. The wrapper structures are built on top of the mapping classes and the functional list.
 * Matching helpers compare functionals and external methods by name and by type names resolved
 * through the project's BOM support. The file also loads rule service, deployment and system
 * definitions from XML entities and assembles a deployer model adapter from three such
 * definitions.
 */
package com.quarilix.server.deploygen;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalConstructor;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalMemberWrapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInternalTypeDescriptor;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploygen.definitions.NdConfigDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContextImpl;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.group.NdPromGroupUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.xml.NdPromXmlEntity;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Instances stay bound to one project. The default extractor and the in-memory flag are fixed at
 * construction; every other field is rebuilt on demand.
 */
public class NdDeploymentEntityExtractor {
    /**
     * Shared zero-length result for getAllowableWrappingClassNames when a functional has no
     * wrapper entry, so no array is allocated in that case.
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Orders BOM classes by name with String.compareTo. buildMappingClasses uses it to sort the
     * normal and expert groups separately.
     */
    private static final Comparator CLASS_NAME_COMPARATOR = new ClassNameComparator();
    private final NdPromRulesProject project;
    private final NdPromDefaultEntityExtractor defaultExtractor;
    /**
     * Lazily built by getMappingClasses. Null means it has not been built yet or was cleared by
     * reset().
     */
    private NdExternalClass[] mappingClasses;
    /**
     * Functionals from the last repository extraction, including those expanded out of ruleflows.
     * Null until first requested.
     */
    private NdPromSrlFunctional[] functionals;
    /**
     * Both this cache and the index below derive from mappingClasses and functionals, so reset()
     * drops them together with their sources.
     */
    private FunctionalWrapperCache functionalWrapperCache;
    private WrapperIndex wrapperIndex;
    /**
     * Created on first use by getEnvironmentMgr(); reset() does not clear it.
     */
    private NdDeploymentEnvironmentMgr environmentMgr = null;
    /**
     * Passed to the environment manager and to every adapter built by createQDeployerModelAdapter.
     */
    private final boolean inMemoryGeneration;

    /**
     * Delegates with in-memory generation turned off.
     */
    public NdDeploymentEntityExtractor(NdPromRulesProject project) {
        this(project, false);
    }

    public NdDeploymentEntityExtractor(NdPromRulesProject project, boolean inMemoryGeneration) {
        this.project = project;
        this.inMemoryGeneration = inMemoryGeneration;
        // Schema support comes from the project's connection context. The default extractor built
        // here is reused for every extraction, with its filter swapped on each call.
        final NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(project.getRomConnectionContext().getSchemaManager());
        defaultExtractor = new NdPromDefaultEntityExtractor(schemaSupport);
    }

    public NdPromRulesProject getProject() {
        return project;
    }

    /**
     * Clears every derived cache so the next query re-extracts from the repository. The
     * environment manager and the default extractor are kept.
     */
    public synchronized void reset() {
        mappingClasses = null;
        functionals = null;
        functionalWrapperCache = null;
        wrapperIndex = null;
    }

    /**
     * With includeConstructors true, the result holds only functionals for which at least one
     * wrapping class with usable constructors was found, in extraction order. Otherwise it is the
     * full cached list. Both paths share the same cached extraction.
     */
    public NdPromSrlFunctional[] getFunctionals(boolean includeConstructors) throws NdServerException {
        if (includeConstructors)
            return getFunctionalWrapperCache().getWrappedFunctionals();
        return getCachedFunctionals();
    }

    /**
     * The numeric type and subtype pairs in these getters are compared as given against getType()
     * and getSubType(). Each call returns a fresh array, possibly empty.
     */
    public NdPromSrlFunctional[] getFunctions(boolean includeConstructors) throws NdServerException {
        return getFunctionalsOfType(includeConstructors, 12, 0);
    }

    public NdPromSrlFunctional[] getRuleflows(boolean includeConstructors) throws NdServerException {
        return getFunctionalsOfType(includeConstructors, 32, 0);
    }

    public NdPromSrlFunctional[] getRulesets(boolean includeConstructors) throws NdServerException {
        return getFunctionalsOfType(includeConstructors, 16, 0);
    }

    /**
     * Uses the same type code as getRulesets but a nonzero subtype, so the two results never
     * overlap.
     */
    public NdPromSrlFunctional[] getDecisionTables(boolean includeConstructors) throws NdServerException {
        return getFunctionalsOfType(includeConstructors, 16, 11);
    }

    public NdPromSrlFunctional[] getDecisionTrees(boolean includeConstructors) throws NdServerException {
        return getFunctionalsOfType(includeConstructors, 16, 12);
    }

    public NdPromSrlFunctional[] getScoreModels(boolean includeConstructors) throws NdServerException {
        return getFunctionalsOfType(includeConstructors, 16, 13);
    }


    /**
     * Filters getFunctionals by exact type; a subType of -1 accepts any subtype. Example: type 16
     * with subType 0 keeps a functional reporting 16/0 and drops one reporting 16/11.
     */
    private NdPromSrlFunctional[] getFunctionalsOfType(boolean includeConstructors, int type, int subType) throws NdServerException {
        NdPromSrlFunctional[] check = getFunctionals(includeConstructors);

        List matches = new ArrayList();

        for (int i = 0; i < check.length; i++) {
            NdPromSrlFunctional functional = check[i];
            if (functional.getType() == type) {
                if (subType == -1 || functional.getSubType() == subType)
                    matches.add(functional);
            }

        }


        NdPromSrlFunctional[] ret = new NdPromSrlFunctional[matches.size()];
        matches.toArray(ret);
        return ret;
    }

    /**
     * Creates an empty index; its contents load on the first query, not here.
     */
    private WrapperIndex getWrapperIndex() {
        if (wrapperIndex == null)
            wrapperIndex = new WrapperIndex();
        return wrapperIndex;
    }

    /**
     * Creates an empty cache; ensureInitialized fills it on the first query.
     */
    private FunctionalWrapperCache getFunctionalWrapperCache() {
        if (functionalWrapperCache == null)
            functionalWrapperCache = new FunctionalWrapperCache();
        return functionalWrapperCache;
    }

    /**
     * Extraction runs once; later calls reuse the same array until reset().
     */
    private NdPromSrlFunctional[] getCachedFunctionals() throws NdServerException {
        if (functionals == null)
            functionals = extractFunctionals();
        return functionals;
    }

    private NdPromSrlFunctional[] extractFunctionals() throws NdServerException {
        try {
            List found = new ArrayList();
            // The filter is installed right before extract because extractEntitiesOfType replaces
            // it on the same shared extractor.
            defaultExtractor.setFilter(new FunctionalEntityFilter());
            NdPromEntity[] queryResult = defaultExtractor.extract(project);
            for (int i = 0; i < queryResult.length; i++) {
                // Functional entities are kept as they are. A ruleflow contributes the functionals
                // returned by getRuleflowFunctionals instead of itself, so the list can be longer
                // than queryResult.
                if (queryResult[i] instanceof NdPromSrlFunctional)
                    found.add(queryResult[i]);
                else if (queryResult[i] instanceof NdPromFlowRuleflow) {
                    NdPromFlowRuleflow ruleflow = (NdPromFlowRuleflow) queryResult[i];
                    found.addAll(Arrays.asList(ruleflow.getRuleflowFunctionals()));
                }
            }
            NdPromSrlFunctional[] functionals = new NdPromSrlFunctional[found.size()];
            found.toArray(functionals);
            return functionals;
        } catch (NdRomException rome) {
            // Repository failures become an NdServerException that carries the project name from
            // getProjectName().
            throw new NdServerException(NdStrings.formatOne("ErrorExtractingEntities", getProjectName()), rome);
        }
    }

    /**
     * Returns the first cached functional whose name equals getSrlName() and whose parameter and
     * return type names match. Returns null for a null argument or when nothing matches.
     */
    public NdPromSrlFunctional getPromFunctional(NdSrlFunctional slFunctional) throws NdServerException {
        if (slFunctional == null)
            return null;
        NdPromSrlFunctional[] check = getFunctionals(false);
        try {
            for (int i = 0; i < check.length; i++) {
                if (matchesFunctional(check[i], slFunctional))
                    return check[i];
            }
            return null;
        } catch (NdRomException rome) {
            throw new NdServerException(NdStrings.formatOne("ErrorExtractingEntities", getProjectName()), rome);
        }
    }

    /**
     * Looks up by functional only. A constructor lookup by parameter types needs the
     * three-argument form.
     */
    public NdExternalMethod getExternalMethod(String mappingClassName, NdSrlFunctional slFunctional) throws NdServerException {
        return getExternalMethod(mappingClassName, slFunctional, null);
    }

    /**
     * Scans the BOM class and its superclasses, subclass methods first, and returns the first
     * method that matches slFunctional by name and signature. When slFunctional is null, it
     * returns the first constructor whose parameter type names equal params, which must then be
     * non-null. Any exception during the scan is wrapped with the class name.
     */
    public NdExternalMethod getExternalMethod(String wrapperClassName, NdSrlFunctional slFunctional, String[] params) throws NdServerException {
        NdExternalClass wrapper = project.getBomSupport().getBomClass(wrapperClassName);
        try {
            NdExternalMethod[] methods = getAllMethods(wrapper);
            for (int i = 0; i < methods.length; i++) {
                if (slFunctional != null && matchesMethod(methods[i], slFunctional))
                    return methods[i];
                // The method is unwrapped before the constructor check, so wrapped constructors
                // are found too.
                if (slFunctional == null && unwrapMethod(methods[i]) instanceof NdExternalConstructor) {
                    if (matchesParameterNames(methods[i], params))
                        return methods[i];
                }
            }
        } catch (Exception rome) {
            throw new NdServerException(NdStrings.formatOne("ErrorGettingMethodsForClass", wrapper.getName()), rome);
        }
        return null;
    }

    /**
     * Peels nested member wrappers recursively until a non-wrapper remains. A non-wrapper is
     * returned unchanged.
     */
    final NdExternalMethod unwrapMethod(NdExternalMethod method) {
        if (method instanceof NdExternalMemberWrapper) {
            NdExternalMethod wrapped = (NdExternalMethod) ((NdExternalMemberWrapper) method).getWrappedMember();
            return unwrapMethod(wrapped);
        }
        return method;
    }

    /**
     * Names follow the mapping-class order: normal classes by name, then expert classes by name.
     */
    public synchronized String[] getMappingClassNames() {
        NdExternalClass[] ctgClasses = getMappingClasses();
        String[] classNames = new String[ctgClasses.length];
        for (int i = 0; i < ctgClasses.length; i++)
            classNames[i] = ctgClasses[i].getName();
        return classNames;
    }

    /**
     * Each class yields two consecutive entries, its name and its array form. Example: classes A
     * and B give [A, A[], B, B[]].
     */
    public String[] getMappingClassNamesWithArrays() {
        NdExternalClass[] ctgClasses = getMappingClasses();
        String[] classNames = new String[2 * ctgClasses.length];
        for (int i = 0; i < ctgClasses.length; i++) {
            NdExternalClass ctgClass = ctgClasses[i];
            classNames[2 * i] = ctgClass.getName();
            classNames[2 * i + 1] = ctgClass.getName() + "[]";
        }
        return classNames;
    }

    /**
     * Returns the names of mapping classes that have at least one constructor or initializer whose
     * parameters all resolve to BOM classes.
     */
    public String[] getAllowableClassWrappingClassNames() throws NdServerException {
        return getWrapperIndex().getWrapperClassNames();
    }

    /**
     * Returns those BOM-parameter methods for the named class, or an empty array when the class is
     * not in the index.
     */
    public NdExternalMethod[] getAllowableClassWrappingClassInitializers(String wrapperClassName) throws NdServerException {
        return getWrapperIndex().getInitializers(wrapperClassName);
    }

    /**
     * Lists the classes that can wrap the functional's single argument. The functional is looked
     * up with isSameFunctional, and the result is empty when it has no wrapper entry.
     */
    public String[] getAllowableWrappingClassNames(NdPromSrlFunctional functional) throws NdServerException {
        String[] wrapperNames = EMPTY_STRINGS;
        FunctionalWrappers wrappers = getFunctionalWrapperCache().findWrapper(functional);
        if (wrappers != null) {
            WrapperInfo[] infos = wrappers.wrappers;
            wrapperNames = new String[infos.length];
            for (int i = 0; i < infos.length; i++)
                wrapperNames[i] = infos[i].className;
        }
        return wrapperNames;
    }

    /**
     * Returns an empty array when the functional or the class name is not found. Otherwise it
     * returns the array held in the cache entry itself.
     */
    public NdExternalMethod[] getAllowableConstructorsOrInitializers(NdPromSrlFunctional slFunctional, String wrapperClassName) throws NdServerException {
        WrapperInfo info = getFunctionalWrapperCache().getConstructorsOrInitializers(slFunctional, wrapperClassName);
        if (info == null)
            return new NdExternalMethod[0];
        return info.methods;
    }

    /**
     * Checks the innermost wrapped member, so a wrapper around a constructor counts as a
     * constructor.
     */
    public boolean isConstructor(NdExternalMethod method) {
        return (unwrapMethod(method) instanceof NdExternalConstructor);
    }

    /**
     * Synchronized, so the lazy build and the read share the instance lock with reset().
     */
    private synchronized NdExternalClass[] getMappingClasses() {
        if (mappingClasses == null)
            mappingClasses = buildMappingClasses();
        return mappingClasses;
    }

    /**
     * Keeps the allowable BOM classes and sorts normal and expert ones separately, with normal
     * classes first. Example: normal B, A and expert C give [A, B, C].
     */
    private NdExternalClass[] buildMappingClasses() {
        List normalClasses = new ArrayList();
        List expertClasses = new ArrayList();
        NdPromBom bom = project.getBomSupport().getProjectBom();
        NdPromClass[] candidates = bom.getClasses();
        for (int i = 0; i < candidates.length; i++) {
            if (isAllowableExternalClass(bom, candidates[i])) {
                if (bom.isExpertClass(candidates[i]))
                    expertClasses.add(candidates[i]);
                else
                    normalClasses.add(candidates[i]);
            }
        }
        Collections.sort(normalClasses, CLASS_NAME_COMPARATOR);
        Collections.sort(expertClasses, CLASS_NAME_COMPARATOR);
        // Expert classes are appended to the normal list itself; the alias avoids creating a third
        // list.
        List classes = normalClasses;
        classes.addAll(expertClasses);
        NdExternalClass[] fines = new NdExternalClass[classes.size()];
        classes.toArray(fines);
        return fines;
    }

    /**
     * Rejects null, hidden, built-in and support classes. It then rejects classes implemented by
     * an enumeration, a boxed Java primitive or a non-Java value type. The method is protected, so
     * subclasses can change the set.
     */
    protected boolean isAllowableExternalClass(NdPromBom bom, NdExternalClass clazz) {
        if (clazz == null || clazz.isHidden() || bom.isBuiltinClass(clazz) || bom.isSupportClass(clazz))
            return false;

        NdExternalTypeDescriptor implClass = clazz.getImplementationClass();
        if (implClass instanceof NdExternalEnumerationClass)
            return false;
        if (implClass instanceof NdExternalJavaType) {
            NdExternalJavaType implJavaType = (NdExternalJavaType) implClass;
            if (NdJavaTypes.isBoxedJavaPrimitiveType(implJavaType.getJavaClass()) || NdDotNETLib.isNonJavaValueType(implJavaType.getJavaClass()))
                return false;
        }
        return true;
    }

    /**
     * Resolves the class through the wrapper index first. A class without BOM-parameter
     * initializers therefore yields an empty array even if it has suitable getters.
     */
    public NdExternalMethod[] getAllowableResultExtractors(String wrapperClassName) throws NdServerException {
        WrapperInfo info = getWrapperIndex().findWrapper(wrapperClassName);
        if (info != null)
            return getAllowableResultExtractors(info.bomClass);
        return new NdExternalMethod[0];
    }

    /**
     * Keeps the methods from the class chain that take no parameters and do not return void.
     */
    public NdExternalMethod[] getAllowableResultExtractors(final NdExternalClass ctgClass) throws NdServerException {
        return filterMethods(ctgClass, new MethodTest() {
            public boolean test(NdExternalClass ctgClass, NdExternalClass implClass, NdExternalMethod method) {
                return method.getParameters().length == 0 && !(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.equals(method.getReturnType()));
            }
        });
    }

    /**
     * Selects methods usable to build an instance. A constructor declared on a class with the same
     * implementation as the resolved class always passes. Otherwise a non-instantiable
     * implementation rejects the method, and any remaining method with at least one parameter
     * passes. With no resolved class, only the parameter-count rule applies.
     */
    private NdExternalMethod[] getConstructorMethods(NdExternalClass wrapperClass) throws NdServerException {
        return filterMethods(wrapperClass, new MethodTest() {
            public boolean test(NdExternalClass ctgClass, NdExternalClass implClass, NdExternalMethod method) {
                NdExternalMethod unwrapped = unwrapMethod(method);
                if (unwrapped instanceof NdExternalConstructor) {
                    if (implClass != null && hasSameImplementationClass(unwrapped.getDeclaringClass(), implClass))
                        return true;
                }
                if (implClass != null && !implClass.isInstantiable())
                    return false; // interfaces, abstract classes cannot be instantiated
                return method.getParameters().length > 0;
            }

            private boolean hasSameImplementationClass(NdExternalClass one, NdExternalClass anotherOne) {
                return one.getImplementationClass().equals(anotherOne.getImplementationClass());
            }
        });
    }

    /**
     * Resolves the implementation class once, then applies the test to every method of the class
     * and its superclasses. Any failure, including one thrown by the test, is wrapped with the
     * class name.
     */
    private NdExternalMethod[] filterMethods(NdExternalClass ctgClass, MethodTest test) throws NdServerException {
        List methods = new ArrayList();
        try {
            NdExternalClass implClass = resolveJavaClass(ctgClass);
            NdExternalMethod[] candidates = getAllMethods(ctgClass);
            for (int i = 0; i < candidates.length; i++) {
                if (test.test(ctgClass, implClass, candidates[i]))
                    methods.add(candidates[i]);
            }
        } catch (Exception rome) {
            throw new NdServerException(NdStrings.formatOne("ErrorGettingMethodsForClass", ctgClass.getName()), rome);
        }
        NdExternalMethod[] fines = new NdExternalMethod[methods.size()];
        methods.toArray(fines);
        return fines;
    }

    /**
     * Walks up superclasses while the implementation is an internal type and returns the first
     * class with a non-internal implementation. A primitive implementation, or running out of
     * superclasses, ends in null.
     */
    private NdExternalClass resolveJavaClass(NdExternalClass externalClass) {
        if (externalClass == null)
            return null;
        NdExternalTypeDescriptor implType = externalClass.getImplementationClass();
        if (implType instanceof NdPrimitiveJavaTypeDescriptor)
            return null;// no operation for primitive types
        if (implType instanceof NdInternalTypeDescriptor)
            return resolveJavaClass(externalClass.getSuperclass());
        return externalClass;
    }

    /**
     * Predicate used by filterMethods; implClass may be null.
     */
    interface MethodTest {
        boolean test(NdExternalClass externalClass, NdExternalClass implClass, NdExternalMethod method);
    }

    private static class ClassNameComparator implements Comparator {
        /**
         * A null first argument sorts after any class, and two nulls compare equal.
         */
        public int compare(Object o1, Object o2) {
            if (o1 == null)
                return (o2 == null) ? 0 : 1;
            NdExternalClass c1 = (NdExternalClass) o1;
            NdExternalClass c2 = (NdExternalClass) o2;
            return c1.getName().compareTo(c2.getName());
        }
    }

    private static class FunctionalEntityFilter implements NdPromEntityFilter {

        /**
         * Accepts type 12 subtype 0 only when NdPromGroupUtil.isIncluded allows it, type 32 only
         * with subtype 0, and type 16 with any subtype.
         */
        public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
            final int type = entity.getType();
            final int subType = entity.getSubType();
            return (type == 12 && subType == 0
                    && NdPromGroupUtil.isIncluded(entity)) ||
                    (type == 32 && subType == 0) ||
                    (type == 16);
        }

    }

    /**
     * Per-functional wrapper data, built once on first use from the cached functionals and the
     * mapping classes. reset() discards the whole cache.
     */
    private class FunctionalWrapperCache {
        private FunctionalWrappers[] wrappers;
        private boolean initialized = false;

        /**
         * Only functionals that got a wrapper entry appear, in extraction order.
         */
        public NdPromSrlFunctional[] getWrappedFunctionals() throws NdServerException {
            ensureInitialized();
            NdPromSrlFunctional[] functionals = new NdPromSrlFunctional[wrappers.length];
            for (int i = 0; i < wrappers.length; i++)
                functionals[i] = wrappers[i].functional;
            return functionals;
        }

        /**
         * Functionals with no wrapped class, or with no wrapper candidate, are left out, so
         * wrappers can be shorter than the functional list.
         */
        private void ensureInitialized() throws NdServerException {
            if (!initialized) {
                NdPromSrlFunctional[] functionals = getCachedFunctionals();
                List allWrappers = new ArrayList();
                for (int i = 0; i < functionals.length; i++) {
                    FunctionalWrappers wrapper = buildWrapper(functionals[i]);
                    if (wrapper != null)
                        allWrappers.add(wrapper);
                }
                wrappers = new FunctionalWrappers[allWrappers.size()];
                allWrappers.toArray(wrappers);
                initialized = true;
            }
        }

        /**
         * Returns null unless the functional has a wrapped BOM class and at least one mapping
         * class with usable constructors.
         */
        private FunctionalWrappers buildWrapper(NdPromSrlFunctional srlFunctional) throws NdServerException {
            FunctionalWrappers wrappers = null;
            NdExternalClass wrappedType = findWrappedClass(srlFunctional);
            if (wrappedType != null) {
                List candidates = collectWrappers(wrappedType);
                if (!candidates.isEmpty()) {
                    WrapperInfo[] found = new WrapperInfo[candidates.size()];
                    candidates.toArray(found);
                    wrappers = new FunctionalWrappers(srlFunctional, found);
                }
            }
            return wrappers;
        }

        /**
         * A functional qualifies only with exactly one parameter that is neither an array nor an
         * association. That parameter's type string is looked up as a BOM class, and the lookup
         * may return null.
         */
        private NdExternalClass findWrappedClass(NdPromSrlFunctional srlFunctional) {
            NdPromSrlParameter[] params = srlFunctional.getSrlParameters();
            if (params.length == 1) {
                NdPromSrlGenericType check = params[0].getSrlGenericType();
                if (!(check instanceof NdPromSrlArray) && !(check instanceof NdPromSrlAssociation)) {
                    String wrappedType = NdPromSrlGenericTypeContentUtil.convertToString(check);
                    return project.getBomSupport().getBomClass(wrappedType);
                }
            }
            return null;
        }

        /**
         * A candidate qualifies when its name equals the wrapped type's name or the wrapped type
         * is assignable from it, so subtypes of the argument type count too. Each candidate must
         * then offer at least one constructor method to be kept.
         */
        private List collectWrappers(NdExternalClass wrappedType) throws NdServerException {
            NdExternalClass[] ctgClasses = getMappingClasses();
            String wrappedClassName = wrappedType.getName();
            List clazzes = new ArrayList();
            for (int i = 0; i < ctgClasses.length; i++) {
                NdExternalClass candidate = ctgClasses[i];
                if (candidate.getName().equals(wrappedClassName))
                    clazzes.add(candidate);
                else if (wrappedType.isAssignableFrom(candidate))
                    clazzes.add(candidate);
            }
            List allWrappers = new ArrayList();
            Iterator iter = clazzes.iterator();
            while (iter.hasNext()) {
                WrapperInfo info = buildWrapperInfo((NdExternalClass) iter.next());
                if (info != null)
                    allWrappers.add(info);
            }
            return allWrappers;
        }

        private WrapperInfo buildWrapperInfo(NdExternalClass wrapperClass) throws NdServerException {
            WrapperInfo info = null;
            NdExternalMethod[] methods = getConstructorMethods(wrapperClass);
            if (methods.length > 0)
                info = new WrapperInfo(wrapperClass, methods);
            return info;
        }

        /**
         * Finds the first functional equal under isSameFunctional, then looks up the wrapper by
         * exact class name. Returns null if either is missing.
         */
        public WrapperInfo getConstructorsOrInitializers(NdPromSrlFunctional slFunctional, String wrapperClassName) throws NdServerException {
            ensureInitialized();
            for (int i = 0; i < wrappers.length; i++) {
                FunctionalWrappers candidate = wrappers[i];
                if (isSameFunctional(candidate.functional, slFunctional))
                    return candidate.getWrapperByName(wrapperClassName);
            }
            return null;
        }

        public FunctionalWrappers findWrapper(NdPromSrlFunctional slFunctional) throws NdServerException {
            ensureInitialized();
            for (int i = 0; i < wrappers.length; i++) {
                FunctionalWrappers candidate = wrappers[i];
                if (isSameFunctional(candidate.functional, slFunctional))
                    return candidate;
            }
            return null;
        }
    }

    /**
     * Pairs one functional with every mapping class that can wrap its argument.
     */
    private static class FunctionalWrappers {
        public final NdPromSrlFunctional functional;
        public final WrapperInfo[] wrappers;

        public FunctionalWrappers(NdPromSrlFunctional functional, WrapperInfo[] wrappers) {
            this.functional = functional;
            this.wrappers = wrappers;
        }

        /**
         * Uses an exact, case-sensitive name match; the first hit wins.
         */
        public WrapperInfo getWrapperByName(String className) {
            for (int i = 0; i < wrappers.length; i++) {
                WrapperInfo info = wrappers[i];
                if (info.className.equals(className))
                    return info;
            }
            return null;
        }
    }

    private static class WrapperInfo {
        public final NdExternalMethod[] methods;
        public final NdExternalClass bomClass;
        /**
         * Captured from bomClass at construction and used for every lookup by name.
         */
        public final String className;

        public WrapperInfo(NdExternalClass bomClass, NdExternalMethod[] methods) {
            this.methods = methods;
            this.bomClass = bomClass;
            this.className = bomClass.getName();
        }
    }

    /**
     * Indexes the mapping classes that have constructors or initializers taking only BOM-typed
     * parameters. It does not depend on functionals and loads on the first query.
     */
    private class WrapperIndex {
        public WrapperInfo[] wrappers;
        private boolean loaded = false;

        public WrapperIndex() {
        }

        private void ensureLoaded() throws NdServerException {
            if (!loaded) {
                List allMappings = new ArrayList();
                NdExternalClass[] classes = getMappingClasses();
                for (int i = 0; i < classes.length; i++) {
                    WrapperInfo info = buildWrapper(classes[i]);
                    if (info != null)
                        allMappings.add(info);
                }
                wrappers = new WrapperInfo[allMappings.size()];
                allMappings.toArray(wrappers);
                loaded = true;
            }
        }

        /**
         * Keeps only the methods from getConstructorMethods whose parameters all resolve to BOM
         * classes. A class with no such method is left out of the index.
         */
        private WrapperInfo buildWrapper(NdExternalClass ctgClass) throws NdServerException {
            WrapperInfo info = null;
            NdExternalMethod[] methods = getConstructorMethods(ctgClass);
            List bomMethods = new ArrayList();
            for (int i = 0; i < methods.length; i++) {
                if (hasBomParameters(methods[i]))
                    bomMethods.add(methods[i]);
            }
            if (bomMethods.size() > 0) {
                NdExternalMethod[] bMethods = new NdExternalMethod[bomMethods.size()];
                bomMethods.toArray(bMethods);
                info = new WrapperInfo(ctgClass, bMethods);
            }
            return info;
        }

        /**
         * Returns true when every parameter type has a BOM class, so a method with no parameters
         * passes.
         */
        private boolean hasBomParameters(NdExternalMethod method) throws NdServerException {
            try {
                NdExternalParameter[] parameters = method.getParameters();
                for (int i = 0; i < parameters.length; i++) {
                    final NdExternalTypeDescriptor typeDescriptor = parameters[i].getType();
                    if (project.getBomSupport().getBomClass(typeDescriptor) == null)
                        return false;
                }
            } catch (NdRomException e) {
                throw new NdServerException(NdStrings.formatOne("ErrorExtractingEntities", getProjectName()), e);
            }
            return true;
        }

        /**
         * Returns names in mapping-class order, limited to the indexed classes.
         */
        public String[] getWrapperClassNames() throws NdServerException {
            ensureLoaded();
            String[] names = new String[wrappers.length];
            for (int i = 0; i < wrappers.length; i++)
                names[i] = wrappers[i].className;
            return names;
        }

        /**
         * Loads the index if needed, then searches it by exact name; returns null when the class
         * is absent.
         */
        public WrapperInfo findWrapper(String wrapperClassName) throws NdServerException {
            ensureLoaded();
            for (int i = 0; i < wrappers.length; i++) {
                WrapperInfo info = wrappers[i];
                if (info.className.equals(wrapperClassName))
                    return info;
            }
            return null;
        }

        public NdExternalMethod[] getInitializers(String wrapperClassName) throws NdServerException {
            WrapperInfo info = findWrapper(wrapperClassName);
            if (info == null)
                return new NdExternalMethod[0];
            return info.methods;
        }

    }


    /**
     * Two functionals are the same when their names, parameter counts, return types and each
     * parameter's type string agree. Parameter names are not compared.
     */
    private boolean isSameFunctional(NdPromSrlFunctional one, NdPromSrlFunctional another) {
        if (!one.getName().equals(another.getName()))
            return false;
        NdPromSrlParameter[] culprits = one.getSrlParameters();
        NdPromSrlParameter[] trophies = another.getSrlParameters();
        if (culprits.length != trophies.length)
            return false;
        if (!isSameGenericType(one.getSrlGenericType(), another.getSrlGenericType()))
            return false;
        for (int i = 0; i < culprits.length; i++) {
            if (!isSameGenericType(culprits[i].getSrlGenericType(), trophies[i].getSrlGenericType()))
                return false;
        }
        return true;
    }

    /**
     * Null types equal only each other. Otherwise the string forms from convertToString are
     * compared.
     */
    private boolean isSameGenericType(NdPromSrlGenericType one, NdPromSrlGenericType another) {
        if (one == null || another == null)
            return (one == another);

        String thisType = NdPromSrlGenericTypeContentUtil.convertToString(one);
        String thatType = NdPromSrlGenericTypeContentUtil.convertToString(another);
        return thisType.equals(thatType);
    }

    /**
     * Checks the name first, then the parameter type names resolved through the BOM, then the
     * return type, and stops at the first mismatch.
     */
    private boolean matchesFunctional(NdPromSrlFunctional promFunctional, NdSrlFunctional slFunctional) throws NdRomException {
        return promFunctional.getName().equals(slFunctional.getSrlName()) &&
                matchesParameterTypes(promFunctional, slFunctional) &&
                matchesReturnType(promFunctional, slFunctional);
    }

    /**
     * Compares the method name with getSrlName, then checks the signature.
     */
    private boolean matchesMethod(NdExternalMethod method, NdSrlFunctional slFunctional) throws NdRomException, NdServerException {
        return method.getName().equals(slFunctional.getSrlName()) &&
                matchesMethodSignature(method, slFunctional);
    }

    /**
     * When both sides have parameters, the counts, the return type and each parameter type name
     * must match. When either side has none, the result is true only if both have none, and the
     * return type is not compared. Example: a no-argument method matches a no-argument functional
     * of the same name whatever either returns.
     */
    private boolean matchesMethodSignature(NdExternalMethod method, NdSrlFunctional slFunctional) throws NdRomException {
        NdExternalParameter[] parameters = method.getParameters();
        String[] argumentTypes = slFunctional.getSrlArgumentType();
        if (parameters != null && parameters.length != 0 && argumentTypes != null && argumentTypes.length != 0) {
            if (parameters.length != argumentTypes.length)
                return false;
            if (!hasTypeName(method.getReturnType(), slFunctional.getSrlReturnType()))
                return false;
            for (int i = 0; i < argumentTypes.length; i++) {
                if (!hasTypeName(parameters[i].getType(), argumentTypes[i]))
                    return false;
            }
            return true;
        }
        return (parameters == null || parameters.length == 0) && (argumentTypes == null || argumentTypes.length == 0);
    }

    /**
     * When both names are present, they must be equal strings. Otherwise each side must be null or
     * void. Example: a functional without a return type matches a caller reporting void, but not
     * one reporting int.
     */
    private boolean matchesReturnType(NdPromSrlFunctional promFunctional, NdSrlFunctional slFunctional) throws NdRomException {
        NdPromSrlGenericType promReturnType = promFunctional.getSrlGenericType();
        String typeName = promReturnType == null ? null : getExternalTypeName(project.getBomSupport(), promReturnType);
        String typeId = slFunctional.getSrlReturnType();
        if (typeName != null && typeId != null)
            return typeId.equals(typeName);
        boolean result = (typeName == null || "void".equals(typeName)) && (typeId == null || "void".equals(typeId));
        return result;
    }

    /**
     * When both arrays are present, the lengths must agree and each slParamTypes entry must equal
     * the BOM external name of the matching parameter's type. Otherwise both must be null or
     * empty.
     */
    private boolean matchesParameterTypes(NdPromSrlFunctional promFunctional, NdSrlFunctional slFunctional) throws NdRomException {
        NdPromSrlParameter[] promParams = promFunctional.getSrlParameters();
        String[] slParamTypes = slFunctional.getSrlArgumentType();

        if (promParams != null && slParamTypes != null) {
            if (slParamTypes.length != promParams.length) {
                return false;
            }
            NdPromBomSupport bomSupport = project.getBomSupport();
            for (int i = 0; i < slParamTypes.length; i++) {
                String promType = getExternalTypeName(bomSupport, promParams[i].getSrlGenericType());
                if (!slParamTypes[i].equals(promType))
                    return false;
            }
            return true;
        }
        return (slParamTypes == null || slParamTypes.length == 0) && (promParams == null || promParams.length == 0);
    }

    /**
     * Resolves the descriptor to a type name through BOM support and compares it exactly with
     * typeName.
     */
    private boolean hasTypeName(NdExternalTypeDescriptor typeDescriptor, String typeName) throws NdRomException {
        NdPromBomSupport bomSupport = project.getBomSupport();
        final String externalTypeName = bomSupport.getTypeName(typeDescriptor);
        return externalTypeName.equals(typeName);
    }

    /**
     * Compares each constructor parameter's BOM type name with the entry at the same index, and
     * the counts must agree. Example: two entries against a one-parameter constructor return false
     * at once.
     */
    private boolean matchesParameterNames(NdExternalMethod constructor, String[] typeIds) throws NdRomException {
        NdExternalParameter[] parameters = constructor.getParameters();
        if (parameters.length != typeIds.length)
            return false;
        NdPromBomSupport bomSupport = project.getBomSupport();
        for (int i = 0; i < parameters.length; i++) {
            NdExternalParameter parameter = parameters[i];
            String paramId = typeIds[i];
            if (!paramId.equals(bomSupport.getTypeName(parameter.getType())))
                return false;
        }
        return true;
    }

    /**
     * Methods of the class come before those of its superclasses, which decides which match is
     * found first.
     */
    private NdExternalMethod[] getAllMethods(NdExternalClass theClass) throws NdInconsistentMethodSignatureException {
        List methods = new ArrayList();
        collectMethods(theClass, methods);
        NdExternalMethod[] all = new NdExternalMethod[methods.size()];
        methods.toArray(all);
        return all;
    }

    /**
     * Recursion stops at a null class, a null implementation or the Object descriptor, so methods
     * of the root object type are never collected.
     */
    private void collectMethods(NdExternalClass theClass, List methods) throws NdInconsistentMethodSignatureException {
        NdExternalTypeDescriptor classType = theClass == null ? null : theClass.getImplementationClass();

        if (classType != null && !NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT.equals(classType)) {
            methods.addAll(Arrays.asList(theClass.getAllDeclaredMethods()));
            collectMethods(theClass.getSuperclass(), methods);
        }
    }

    /**
     * Falls back to the storage name when the display name cannot be read, so error messages still
     * carry a project name.
     */
    private String getProjectName() {
        try {
            return project.getDisplayName();
        } catch (NdRomException rome) {
            return project.getStorageName();
        }
    }

    /**
     * Converts the generic type to its string form, resolves that to a type descriptor, and then
     * asks BOM support for the descriptor's external name.
     */
    public String getExternalTypeName(NdPromBomSupport bomSupport, NdPromSrlGenericType thatType) throws NdRomException {
        String type = NdPromSrlGenericTypeContentUtil.convertToString(thatType);
        final NdExternalTypeDescriptor externalType = bomSupport.getTypeDescriptor(type);
        return bomSupport.getExternalTypeName(externalType);
    }

    /**
     * Replaces the shared extractor's filter with an exact type and subtype match before
     * extracting. The filter stays installed afterwards until another call swaps it.
     */
    private NdPromEntity[] extractEntitiesOfType(final int romType, final int romSubType) throws NdServerException {
        defaultExtractor.setFilter(new NdPromEntityFilter() {
            public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
                return romType == entity.getType() && romSubType == entity.getSubType();
            }
        });
        try {
            return defaultExtractor.extract(project);
        } catch (NdRomException e) {
            throw new NdServerException(NdStrings.formatOne("ErrorExtractingEntities", getProjectName()), e);
        }
    }

    /**
     * Built once from the template manager's class-loading context and the in-memory flag.
     */
    NdDeploymentEnvironmentMgr getEnvironmentMgr() {
        if (environmentMgr == null) {
            environmentMgr = new NdDeploymentEnvironmentMgr(getProject().getTemplateManager().getProviderContext().getClassLoadingContext(), inMemoryGeneration);
        }
        return environmentMgr;
    }

    /**
     * A new loader is made for each call, and all loaders share the one environment manager.
     */
    private NdConfigDefinition loadConfigDefinition(NdPromXmlEntity promEntity) {
        return new NdConfigDefinitionLoader(getEnvironmentMgr()).loadConfigDefinition(promEntity);
    }

    /**
     * Returns null when the location does not resolve to an item. The resolved entity is cast to
     * an XML entity, and the loaded definition is created with createWithDefaults(null) and cast
     * to the requested kind.
     */
    public NdRuleServiceDefinition getRuleServiceDefinition(NdLocation location) throws NdServerException {
        NdRuleServiceDefinition result = null;
        try {
            final NdPromEntry entryByAbsoluteLocation = getProject().lookupEntryByAbsoluteLocation(location);
            if (entryByAbsoluteLocation instanceof NdPromItem) {
                NdPromItem item = (NdPromItem) entryByAbsoluteLocation;
                final NdPromXmlEntity xmlEntity = (NdPromXmlEntity) NdPromInstanceUtil.getResolvedEntity(item);
                result = (NdRuleServiceDefinition) loadConfigDefinition(xmlEntity).createWithDefaults(null);
            }
        } catch (NdRomException romException) {
            throw new NdServerException(romException);
        }
        return result;
    }

    /**
     * Uses the same lookup as getRuleServiceDefinition, with the result cast to a deployment
     * definition.
     */
    public NdDeploymentDefinition getDeploymentDefinition(NdLocation location) throws NdServerException {
        NdDeploymentDefinition result = null;
        try {
            final NdPromEntry entryByAbsoluteLocation = getProject().lookupEntryByAbsoluteLocation(location);
            if (entryByAbsoluteLocation instanceof NdPromItem) {
                NdPromItem item = (NdPromItem) entryByAbsoluteLocation;
                final NdPromXmlEntity xmlEntity = (NdPromXmlEntity) NdPromInstanceUtil.getResolvedEntity(item);
                result = (NdDeploymentDefinition) loadConfigDefinition(xmlEntity).createWithDefaults(null);
            }
        } catch (NdRomException romException) {
            throw new NdServerException(romException);
        }
        return result;
    }

    /**
     * Uses the same lookup as getRuleServiceDefinition, with the result cast to a system
     * definition.
     */
    public NdSystemDefinition getSystemDefinition(NdLocation location) throws NdServerException {
        NdSystemDefinition result = null;
        try {
            final NdPromEntry entryByAbsoluteLocation = getProject().lookupEntryByAbsoluteLocation(location);
            if (entryByAbsoluteLocation instanceof NdPromItem) {
                NdPromItem item = (NdPromItem) entryByAbsoluteLocation;
                final NdPromXmlEntity xmlEntity = (NdPromXmlEntity) NdPromInstanceUtil.getResolvedEntity(item);
                result = (NdSystemDefinition) loadConfigDefinition(xmlEntity).createWithDefaults(null);
            }
        } catch (NdRomException romException) {
            throw new NdServerException(romException);
        }
        return result;
    }

    /**
     * Extracts every entity of type 55 subtype 43 and loads each as a rule service definition. The
     * array order follows extraction order.
     */
    public NdRuleServiceDefinition[] getAllRuleServiceDefintions() throws NdServerException {
        final NdPromEntity[] entities = extractEntitiesOfType(55, 43);
        NdRuleServiceDefinition[] result = new NdRuleServiceDefinition[entities.length];
        for (int i = 0; i < entities.length; i++) {
            NdPromEntity entity = entities[i];
            result[i] = (NdRuleServiceDefinition) loadConfigDefinition((NdPromXmlEntity) entity).createWithDefaults(null);
        }
        return result;
    }

    /**
     * Works like getAllRuleServiceDefintions with subtype 44, casting each result to a deployment
     * definition.
     */
    public NdDeploymentDefinition[] getAllDeploymentDefintions() throws NdServerException {
        final NdPromEntity[] entities = extractEntitiesOfType(55, 44);
        NdDeploymentDefinition[] result = new NdDeploymentDefinition[entities.length];
        for (int i = 0; i < entities.length; i++) {
            NdPromEntity entity = entities[i];
            result[i] = (NdDeploymentDefinition) loadConfigDefinition((NdPromXmlEntity) entity).createWithDefaults(null);
        }
        return result;
    }

    /**
     * Works like getAllRuleServiceDefintions with subtype 45, casting each result to a system
     * definition.
     */
    public NdSystemDefinition[] getAllSystemDefintions() throws NdServerException {
        final NdPromEntity[] entities = extractEntitiesOfType(55, 45);
        NdSystemDefinition[] result = new NdSystemDefinition[entities.length];
        for (int i = 0; i < entities.length; i++) {
            NdPromEntity entity = entities[i];
            result[i] = (NdSystemDefinition) loadConfigDefinition((NdPromXmlEntity) entity).createWithDefaults(null);
        }
        return result;
    }

    /**
     * Thrown when entry-point correction fails; it carries the adapter that was built before the
     * failure.
     */
    public static class NdQDeployerModelAdapterException extends NdServerException {
        private final NdConfigDefinitionToQDeployerModelAdapter adapter;

        /**
         * Rejects a null adapter through advAssertNonNull before storing it.
         */
        public NdQDeployerModelAdapterException(NdConfigDefinitionToQDeployerModelAdapter _adapter, Exception _e) {
            super(_e);
            NdBaseObject.advAssertNonNull(_adapter);
            adapter = _adapter;
        }

        public NdQDeployerModelAdapterException(NdConfigDefinitionToQDeployerModelAdapter _adapter, String message, Exception e) {
            super(message, e);
            NdBaseObject.advAssertNonNull(_adapter);
            adapter = _adapter;
        }

        public NdConfigDefinitionToQDeployerModelAdapter getUncorrectedAdapter() {
            return adapter;
        }
    }

    /**
     * Builds a defaults context from the environment manager, the repository connection and the
     * three definitions, and then a deployment session from that context. The session's model
     * adapter is configured, wrapped up for the project and finally corrected.
     */
    public NdConfigDefinitionToQDeployerModelAdapter createQDeployerModelAdapter(NdRuleServiceDefinition ruleServiceDef,
                                                                                 NdDeploymentDefinition deploymentDef,
                                                                                 NdSystemDefinition systemDef) throws NdServerException {
        final NdRepositoryConnection repositoryConnection = project.getRomConnectionContext().getRepositoryConnection();
        // Calling getEnvironmentMgr() here initializes environmentMgr, which the next line reads
        // directly as a field. Swapping the two lines would pass null on a first call.
        final NdConfigDefaultsContextImpl context = new NdConfigDefaultsContextImpl(getEnvironmentMgr(), repositoryConnection, ruleServiceDef, deploymentDef, systemDef);
        NdDeploymentSession deploymentSession = new NdDeploymentSession(environmentMgr, context);
        //setting context for deployment session
        deploymentSession.setContext(project, defaultExtractor.getSchemaSupport());
        NdConfigDefinitionToQDeployerModelAdapter adapter = deploymentSession.getQDeployerModel();
        adapter.setInMemoryDeploymentGenerationEnabled(inMemoryGeneration);
        adapter.wrapup(project);
        try {
            // Correction runs through the adapter's own extractor, and any exception is rethrown
            // as NdQDeployerModelAdapterException.
            adapter.getExtractor().correctInvalidEntryPointFunctionals(adapter);
        } catch (Exception e) {
            // the uncorrected adapter stays reachable through the exception
            throw new NdQDeployerModelAdapterException(adapter, NdStrings.getString("ErrorValidatingEntryPoints"), e);
        }
        return adapter;

    }
}
