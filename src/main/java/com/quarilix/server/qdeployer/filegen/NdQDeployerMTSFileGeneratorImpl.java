/*
 * Supplies string values and conditional text for generated MTS files. Accessors read the
 * description, CLSID, GUID and progid from the deployment environment. The has/hasNot methods
 * return generate(source) or an empty string depending on whether a value is set.
 * parentServerClassFullName maps the generic server base classes to MTS ones, and
 * serverInvocationMethod derives the call name from that mapping. vbAssignResult decides whether a
 * result assignment gets a "Set " prefix from the entry point's result type.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdType;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.qdeployer.NdMTSDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdQDeployerMTSDetails;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdGenerator;
import com.ms.win32.Kernel32;

public class NdQDeployerMTSFileGeneratorImpl extends NdQDeployerJavaFileGeneratorImpl {
    private static final String STATELESS_MTS_SERVER = "com.quarilix.server.deploy.mts.NdStatelessMtsServer";
    private static final String ASYNCHRONOUS_STATEFUL_MTS_SERVER = "com.quarilix.server.deploy.mts.NdAsynchronousStatefulMtsServer";
    private static final String SYNCHRONOUS_STATEFUL_MTS_SERVER = "com.quarilix.server.deploy.mts.NdSynchronousStatefulMtsServer";
    /**
     * Masks the GetVersion result to its low byte and treats anything above 4 as modern, so major
     * version 5 gives true and 4 gives false.
     */
    private boolean isModernWindows() {
        boolean modernW = false;

        Kernel32 kernel32 = new Kernel32();
        // the low byte holds the major Windows version
        int version = (int)kernel32.GetVersion() & 0xFF;
        if (version > 4) {
            modernW = true;
        }
        return modernW;
    }

    public String mtsDescription() {
        return ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getDescription();
    }

    public String clsid() {
        return ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getClsid();
    }

    public String typelibGUID() {
        return ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getGuid();
    }

    public String progid() {
        return ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getProgid();
    }

    /**
     * Uses "Neutral" on version 5 and later, and "Both" otherwise.
     */
    public String mtsThreadingModel() {
        String model = "Both";
        if (isModernWindows()) {
            model = "Neutral";
        }
        return model;
    }

    public String vsWebServiceGuid() {
        return ((NdQDeployerMTSDetails)getDeploymentDetails()).getComLookup().getVSWebServiceGuid();
    }

    /**
     * Both names come from the base lookup keyed by "PrefixServer.dll". The true flag selects the
     * fully qualified form.
     */
    public String serverClassName() {
        return getClassOrInterfaceName("PrefixServer.dll");
    }

    public String serverClassFullName() {
        return getClassOrInterfaceName("PrefixServer.dll", true);
    }

    /**
     * Maps each of the three generic server bases to its MTS subclass. Any other superclass name,
     * including null, yields an empty string.
     */
    public String parentServerClassFullName() {
        String fullName = super.parentServerClassFullName();
        String parentClassName = "";

        if ("com.quarilix.server.deploy.NdStatelessServer".equals(fullName)) {
            parentClassName = STATELESS_MTS_SERVER;
        } else if ("com.quarilix.server.deploy.NdAsynchronousStatefulServer".equals(fullName)) {
            parentClassName = ASYNCHRONOUS_STATEFUL_MTS_SERVER;
        } else if ("com.quarilix.server.deploy.NdSynchronousStatefulServer".equals(fullName)) {
            parentClassName = SYNCHRONOUS_STATEFUL_MTS_SERVER;
        }
        return parentClassName;
    }

    /**
     * Only the stateless and asynchronous stateful parents have a method name. The synchronous
     * stateful parent and unmapped parents give "".
     */
    public String serverInvocationMethod() {
        String parentClass = parentServerClassFullName();
        String invMethod = "";

        if (STATELESS_MTS_SERVER.equals(parentClass)) {
            invMethod = "invokeService";
        } else if (ASYNCHRONOUS_STATEFUL_MTS_SERVER.equals(parentClass)) {
            invMethod = "invokeSession";
        }
        return invMethod;
    }

    /**
     * hasClsid and hasNotClsid are complementary: for a given clsid exactly one returns
     * generate(source) and the other an empty string. Null and empty both count as no clsid.
     */
    public String hasClsid(NdGenerator.GeneratorSource source) {
        String hasClsid = "";
        String clsid = ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getClsid();
        if (clsid!= null && clsid.length() > 0) {
            hasClsid = generate(source);
        }
        return hasClsid;
    }

    public String hasNotClsid(NdGenerator.GeneratorSource source) {
        String hasNotClsid = "";
        String clsid = ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getClsid();
        if (clsid== null || clsid.length() == 0) {
            hasNotClsid = generate(source);
        }
        return hasNotClsid;
    }

    /**
     * Uses the same null-or-empty rule as hasClsid, applied to the type library GUID.
     */
    public String hasTypelibGUID(NdGenerator.GeneratorSource source) {
        String hasGuid = "";
        String guid = ((NdMTSDeploymentEnvironmentDetails)getDeploymentDetails().getDeploymentEnvironment()).getGuid();
        if (guid!= null && guid.length() > 0) {
            hasGuid = generate(source);
        }
        return hasGuid;
    }

    /**
     * Starts from "Set " and clears it when the entry point has no invocation functional, when the
     * result type is not an NdClass, or when its external collection class is assignable to
     * NdIndexedCollection. An NdClass without an external class keeps "Set ", and so does a
     * non-collection descriptor. Outside a method block it throws IllegalStateException.
     */
    public String vbAssignResult() {
        String assignResult = "Set ";

        NdDeployRulesServiceEntryPointConfig entryPoint = getCurrentEntryPoint();
        if (entryPoint == null) {
            throw new IllegalStateException(NdStrings.SiPqnPG("AssignResultOnlyUsedInMethodBlock"));
        }
        if (entryPoint.getSrlInvocationFunctional() != null) {
            NdQDeployerMTSExtractor extractor = (NdQDeployerMTSExtractor)getDeploymentDetails().getExtractor();
            NdType resultNdType = extractor.extractServerReturnNdType(entryPoint);
            if (resultNdType instanceof NdClass) {
                NdExternalClass externalClass = ((NdClass)resultNdType).getExternalClass();
                if (externalClass != null) {
                    NdExternalTypeDescriptor typeDescriptor = externalClass.getImplementationClass();
                    if (typeDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
                        Class decoratedClass = ((NdAdvisorExternalJavaCollectionTypeDescriptor)typeDescriptor).getCollectionClass();
                        // The NdIndexedCollection class is loaded on first use and cached in the
                        // static field for later calls.
                        if (NdBaseObject.isAssignableFrom(indexedCollectionClass!=null?indexedCollectionClass:
                               (indexedCollectionClass = classForName("com.quarilix.objects.java.NdIndexedCollection")), decoratedClass)) {
                            assignResult = "";
                        }
                    }
                }
            } else {
                assignResult = "";
            }
        } else {
            assignResult = "";
        }
        return assignResult;
    }

    /**
     * Filled in lazily by vbAssignResult, and null until the first check that reaches the
     * collection test.
     */
    static Class indexedCollectionClass;
    /**
     * Loads the named class, reporting a missing class as a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
