/*
 * Keeps a rule service's deployment settings (description, name, iteration limit, extractor
 * location, COBOL flag) as string properties in the inherited get/set store, while entry points
 * live in an array field and value mapper options in a child node. Entry points are added or
 * replaced by ID and removed by ID, and these list edits fire property-change notifications.
 * checkDeploymentError walks each entry point's return and argument types and asks
 * checkTypeSupported whether the deployment type can carry them. It collects per-entry-point
 * reasons and per-type validator messages, which buildErrorMessage joins into one text. Deployment
 * types are compared by identity, so both callers of checkTypeSupported intern the type first.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdRuleTypeNames;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInvalidTypeException;
import com.quarilix.objects.base.NdTypeValidator;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java5.NdJava5Support;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.validation.NdDeploymentValidationException;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** 
 * Represents the entry points of a rule service.
 */
public class NdRuleServiceDefinition extends NdDeploymentConfigDefinition
{
    public static final String DESCRIPTION = "description";
    public static final String RULE_SERVICE_NAME = "ruleServiceName";
    public static final String MAX_ITERATIONS = "maxIterations";
    public static final String ENTRY_POINT = "entryPoint";


    public static final String C_COMPATIBLE = "cCompatible";
    public static final String COBOL_COMPATIBLE = "cobolCompatible";
    public static final String EXTRACTOR_LOCATION = "extractorLocation";
    /**
     * One shared empty array gives a fresh definition zero entry points; addEntryPoint and
     * removeEntryPoint always build a new array, so this one is never written to through them.
     */
    private static final NdDeployRulesServiceEntryPointConfig[] EMPTY_ENTRY_POINTS = new NdDeployRulesServiceEntryPointConfig[0];

    /**
     * Child node holding the value mapper settings; getChildren reports it as the only child.
     */
    private NdValueMapperOptions valueMapperOptions;
    /**
     * Entry points are held here, outside the string property store, so copyFrom and createCopy
     * handle them separately.
     */
    private NdDeployRulesServiceEntryPointConfig[] entryPoints;

    public NdRuleServiceDefinition()
    {

    }
    /**
     * createCopy passes a null parent, so the copy gets its own value mapper options and empty
     * entry points before copyFrom fills them.
     */
    protected NdRuleServiceDefinition(NdDeploymentEnvironmentMgr environmentMgr,
                                    NdRuleServiceDefinition parent)
    {
        super(environmentMgr, null, parent);

        if(parent == null)
            {
            initResource(environmentMgr);
        }
    }

    @Override
    protected void initResource(NdDeploymentEnvironmentMgr environmentMgr)
    {
        super.initResource(environmentMgr);
        // The options are created with this definition as their owner, so each definition has its
        // own instance.
        valueMapperOptions = new NdValueMapperOptions(environmentMgr, this);

        entryPoints = EMPTY_ENTRY_POINTS;
    }

    /**
     * The source must be an NdRuleServiceDefinition, or the cast below throws ClassCastException.
     */
    public void copyFrom(NdConfigDefinition srcBase)
            throws NdConfigurationException
    {
        super.copyFrom(srcBase);

        NdRuleServiceDefinition src = (NdRuleServiceDefinition) srcBase;

        setDescription(src.getDescription());
        setExtractorLocation(src.getExtractorLocation());
        setRuleServiceName(src.getRuleServiceName());
        setMaxIterations(src.getMaxIterations());

        // Each entry point is copied through createCopy, so editing the copy's entry points does
        // not change the source's.
        NdDeployRulesServiceEntryPointConfig[] srcEntryPoints = src.getEntryPoints();
        NdDeployRulesServiceEntryPointConfig[] destEntryPoints = new NdDeployRulesServiceEntryPointConfig[srcEntryPoints.length];
        for(int i=0; i < srcEntryPoints.length; i++)
            {
            destEntryPoints[i] = srcEntryPoints[i].createCopy();
        }
        // Plain assignment through setEntryPoint, so no property-change notification is sent here.
        setEntryPoint(destEntryPoints);

        setCobolCompatible(src.getCobolCompatible());

        // Copies into the existing options object rather than replacing it, so the options keep
        // this definition as their owner.
        valueMapperOptions.copyFrom(src.getValueMapperOptions());
    }

    /**
     * The name is set before copyFrom, then every other property, entry point and option is copied
     * over.
     */
    public NdConfigDefinition createCopy() throws NdConfigurationException
    {
        NdRuleServiceDefinition copy = new NdRuleServiceDefinition(getEnvironmentMgr(), null);
        copy.setName(getName());
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Returns a wrapper that delegates to this definition and adds defaults; this definition is
     * left unchanged.
     */
    public NdRuleServiceDefinition createWithDefaults(NdConfigDefaultsContext defaultsContext)
    {
        return new NdRuleServiceDefinitionWithDefaults(getEnvironmentMgr(), this, defaultsContext);
    }

    public void setName(String name)
    {
        set("name", name);
    }
    public String getName()

    {
        return get("name");
    }

    public int getPromSubType()
    {
        return 43;
    }

    public void accept(NdConfigDefinitionVisitor visitor)
    {
        visitor.visit(this);
    }

    public String getDescription()
    {
        return get(DESCRIPTION);
    }

    public void setDescription(String description)
    {
        set(DESCRIPTION, description);
    }

    public String getRuleServiceName()
    {
        return get(RULE_SERVICE_NAME);
    }

    public void setRuleServiceName(String ruleServiceName)
    {
        set(RULE_SERVICE_NAME, ruleServiceName);
    }

    public String getExtractorLocation()
    {
        return get(EXTRACTOR_LOCATION);
    }

    public void setExtractorLocation(String extractorLocation)
    {
        set(EXTRACTOR_LOCATION, extractorLocation);
    }

    public Integer getMaxIterations()
    {
        return getInteger(MAX_ITERATIONS);
    }
    /**
     * Null clears the property; otherwise the value is stored as its decimal string, so 50 becomes
     * "50" and getInteger reads it back.
     */
    public void setMaxIterations(Integer maxIterations)
    {
        set(MAX_ITERATIONS, maxIterations == null ? null : maxIterations.toString());


    }
    public Boolean getCobolCompatible()
    {
        return getBoolean(COBOL_COMPATIBLE);
    }
    public Boolean getCCompatible()
    {
        return getBoolean(C_COMPATIBLE);
    }

    /**
     * Stored as the string "true" or "false", or cleared when null.
     */
    public void setCobolCompatible(Boolean value)
    {
        set(COBOL_COMPATIBLE, value == null ? null : value.toString());

    }
    public NdDeployRulesServiceEntryPointConfig[] getEntryPoint()
    {
        return entryPoints;
    }

    /**
     * Keeps the caller's array as it is, without notification; a later setEntryPoint(index, ...)
     * writes into that same array.
     */
    public void setEntryPoint(NdDeployRulesServiceEntryPointConfig[] o)
    {
        entryPoints = o;
    }
    public NdDeployRulesServiceEntryPointConfig getEntryPoint(int index)
    {
        return entryPoints[index];
    }
    public void setEntryPoint(int index, NdDeployRulesServiceEntryPointConfig o)
    {
        entryPoints[index] = o;
    }

    public NdDeployRulesServiceEntryPointConfig[] getEntryPoints()
    {
        return entryPoints;
    }

    /**
     * Linear search by ID that returns the first match and throws NdConfigurationException when no
     * entry point has the ID.
     */
    public NdDeployRulesServiceEntryPointConfig getEntryPoint(String entryPointId)
            throws NdConfigurationException
    {
        int joinedCount = entryPoints.length;
        for(int i=0; i < joinedCount; i++)
            {
            if(entryPointId.equals(entryPoints[i].getEntryPointId()))
                return entryPoints[i];
        }

        throw new NdConfigurationException(NdStrings.formatWithOne("NoSuchEntryPoint", entryPointId));
    }

    /**
     * Builds a new array without any entry point that has the same ID as a, then appends a, so it
     * replaces rather than duplicates. For example, adding a new B to [A, B, C] gives [A, C, B].
     */
    public void addEntryPoint(NdDeployRulesServiceEntryPointConfig a)
    {
        List l = new ArrayList();
        int joinedCount = entryPoints.length;
        for(int i=0; i < joinedCount; i++)
            {
            NdDeployRulesServiceEntryPointConfig entryPoint = entryPoints[i];
            if(!entryPoint.getEntryPointId().equals(a.getEntryPointId()))
                    {
                l.add(entryPoint);
            }
        }

        l.add(a);

        NdDeployRulesServiceEntryPointConfig[] newEntryPoints =
                (NdDeployRulesServiceEntryPointConfig[]) l.toArray(new NdDeployRulesServiceEntryPointConfig[l.size()]);

        // Listeners are told about the new array before the field changes, and again after it has
        // been assigned.
        notifyPropertyAboutToChange(ENTRY_POINT, newEntryPoints);

        entryPoints = newEntryPoints;
        notifyPropertyChange(ENTRY_POINT, entryPoints);
    }

    /**
     * Drops every entry point whose ID equals entryPointName and keeps the order of the others.
     */
    public void removeEntryPoint(String entryPointName)
    {
        List l = new ArrayList();
        int joinedCount = entryPoints.length;
        for(int i=0; i < joinedCount; i++)
            {
            NdDeployRulesServiceEntryPointConfig entryPoint = entryPoints[i];
            if(!entryPoint.getEntryPointId().equals(entryPointName))
               {
                l.add(entryPoint);
            }
        }

        // When nothing matched, the list is as long as the array, so the method returns without
        // replacing it or notifying.
        if(l.size()>=joinedCount)
            {
            return;
        }

        entryPoints = (NdDeployRulesServiceEntryPointConfig[]) l.toArray(new NdDeployRulesServiceEntryPointConfig[l.size()]);
        notifyPropertyChange(ENTRY_POINT, entryPoints);
    }

    /**
     * Wraps the SRL name, return type and argument types in a new entry point and goes through
     * addEntryPoint, so an existing entry point with the same ID is replaced.
     */
    public void addEntryPoint(String entryPointName, String srlName, String srlReturnType, String[] arguments)
    {
        NdDeployRulesServiceEntryPointConfig entryPoint = new NdDeployRulesServiceEntryPointConfig(entryPointName);

        NdSrlInvocationFunctional f = new NdSrlInvocationFunctional();

        f.setSrlName(srlName);
        f.setSrlReturnType(srlReturnType);
        f.setSrlArgumentType(arguments);

        entryPoint.setSrlInvocationFunctional(f);

        addEntryPoint(entryPoint);
    }

    public NdValueMapperOptions getValueMapperOptions()
    {
        return valueMapperOptions;
    }

    public void setValueMapperOptions(NdValueMapperOptions valueMapperOptions)
    {
        this.valueMapperOptions = (NdValueMapperOptions) adopt(valueMapperOptions);
    }

    public NdPromEntityNode[] getChildren()
    {
        return new NdPromEntityNode[] { valueMapperOptions };
    }

    /**
     * Returns null when the deployment type accepts every entry point, a fixed message when there
     * are no entry points, and otherwise the text built by buildErrorMessage.
     */
    public String checkDeploymentError(String deployType,  NdPromBomSupport support) throws NdRomException
    {
        // Interning lets the == comparisons against string literals here and in checkTypeSupported
        // match by identity.
        if(deployType != null) deployType = deployType.intern();
        //Java, .NET, C & COBOL deployments need no entry point checks
        if(deployType == "Java" ||
            deployType == ".NET" ||
            deployType == "C" ||
            deployType == "COBOL")return null;

        //At least one entry point should be specified
        NdDeployRulesServiceEntryPointConfig[] entryPoints = getEntryPoints();
        if(entryPoints == null || entryPoints.length == 0) return NdStrings.get("NoEntryPointDefined");

        //Find any Entry point that contains parameters that can't be mapped into Java or COBOL or service
        Hashtable invalidEntrypointAndReason = new Hashtable();
        Hashtable invalidTypesAndReason = new Hashtable();
        for(int i=0; i< entryPoints.length; ++i)
            {
            Vector reasons = new Vector();

            NdDeployRulesServiceEntryPointConfig entryPoint = entryPoints[i];
            NdSrlInvocationFunctional srlInvocationFunctional = entryPoint.getSrlInvocationFunctional();

            //Return type checking
            String returnType = srlInvocationFunctional.getSrlReturnType();
            if(returnType!= null )
                {

                // Although named bMismatch, true here means the type is supported. If the
                // validator throws, it stays false, so both a reason and the validator's message
                // are recorded.
                boolean bMismatch = false;
                NdExternalTypeDescriptor extTypeDescriptor = support.getTypeDescriptor(returnType);
                try { bMismatch = checkTypeSupported(deployType, extTypeDescriptor); }
                catch(NdInvalidTypeException exc) { invalidTypesAndReason.put(returnType, exc.getMessage()); }

                if(bMismatch == false)
                    {
                     Object[] substs = new Object[1];
                     substs[0] = returnType;
                    String message = NdStrings.formatWithArray("ReturnErr", substs);
                    reasons.addElement(message);
                }
            }

            //Argumenst checking
            String[] argTypes = srlInvocationFunctional.getSrlArgumentType();
            // Each argument type goes through the same check as the return type.
            if(argTypes != null && argTypes.length != 0)
            {
                int argNumber = argTypes.length;
                for(int j=0; j<argNumber; j++)
                    {
                    boolean bMismatch = false;
                    NdExternalTypeDescriptor extTypeDescriptor = support.getTypeDescriptor(argTypes[j]);
                    try { bMismatch = checkTypeSupported(deployType, extTypeDescriptor); }
                    catch(NdInvalidTypeException exc) { invalidTypesAndReason.put(argTypes[j], exc.getMessage()); }

                    if(bMismatch == false)
                        {
                        Object[] substs = new Object[2];

                        //Counting parameters from 1 to N, not 0 to n-1:
                        substs[0] = "" + (j+1) ;
                        // Example: the third argument (j = 2) is reported as parameter "3".
                        substs[1] = argTypes[j];

                        String message = NdStrings.formatWithArray("ParameterErr", substs);
                        reasons.addElement(message);
                    }
                }
            }

                    // Only entry points with at least one reason are reported.
                    if(!reasons.isEmpty())
                        invalidEntrypointAndReason.put(entryPoint, reasons);
        }


        String errMessage = null;
        // A validator message is always recorded together with a reason, so an empty entry point
        // map also means there is nothing in the type map.
        if(!invalidEntrypointAndReason.isEmpty())
            {
            errMessage = buildErrorMessage(invalidEntrypointAndReason, invalidTypesAndReason, deployType);
        }
        return errMessage;
    }

    /**
     * For each failing entry point it writes a header, its reasons one per line, and a singular or
     * plural "not supported" line; the validator messages follow at the end. Hashtable order is
     * unspecified, so entry points are not listed in array order.
     */
    private String buildErrorMessage (Hashtable invalidEntrypointAndReason, Hashtable incorrectTypes, String deployType)
    {
        boolean bNumberOn = false;
        // Numbers such as "1. " are added only when more than one entry point failed.
        if(invalidEntrypointAndReason.size() > 1) bNumberOn = true;
        StringBuffer buf = new StringBuffer();


        int i = 1;

        for(Enumeration invalidEPers = invalidEntrypointAndReason.keys(); invalidEPers.hasMoreElements();)
            {
            NdDeployRulesServiceEntryPointConfig entryPoint = (NdDeployRulesServiceEntryPointConfig) invalidEPers.nextElement();

            //Entry point ID and signature for the header
            String entryPointString = entryPoint.getEntryPointId() + ":";
            entryPointString += describeEntryPoint(entryPoint);
            // The header text is built from the ID and signature, for example "ep1:score(int,
            // String):double".
            String entrypointHeader = NdStrings.formatWithOne("EntrypointErrHead", entryPointString);

            if(bNumberOn)
                {
                buf.append(i + ". ");
                ++i;

            }
            buf.append(entrypointHeader).append("\n\n");

            Vector errs = (Vector) invalidEntrypointAndReason.get(entryPoint);
               for(int j=0; j<errs.size(); ++j)
                   {
                buf.append(errs.elementAt(j)).append("\n");
            }

            String supportFailedMessage = null;
            String depTypeName = getDeploymentTypeDisplayName(deployType);
            // The plural message is chosen when an entry point has two or more reasons.
            if(errs.size() > 1)
                supportFailedMessage = NdStrings.formatWithOne("AreNotSupported", depTypeName);
            else
                supportFailedMessage = NdStrings.formatWithOne("IsNotSupported", depTypeName);

            buf.append(supportFailedMessage).append("\n\n");
        }

        // Messages are keyed by type name, so a type that failed in several places appears once,
        // with the last message recorded for it.
        if(incorrectTypes.size()>0)
            {
            for(Enumeration namesEnum = incorrectTypes.keys(); namesEnum.hasMoreElements();)
                {
                String typeClassName = (String) namesEnum.nextElement();
                String typeErrorDescription = (String) incorrectTypes.get(typeClassName);



                buf.append(typeErrorDescription).append("\n");


            }
            buf.append("\n\n");
        }
        return buf.toString();
    }
    /**
     * Builds "name(arg1, arg2):returnType". The parentheses are left out when there are no
     * arguments, and the return part is left out when it is null, empty or void. For example,
     * score with int and String returning double gives "score(int, String):double".
     */
    private String describeEntryPoint (NdDeployRulesServiceEntryPointConfig aEntryPoint)
    {
        NdSrlInvocationFunctional srlInvocationFunctional = aEntryPoint.getSrlInvocationFunctional();

        StringBuffer buf = new StringBuffer();
        buf.append(srlInvocationFunctional.getSrlName());
        if(srlInvocationFunctional.getSrlArgumentType() != null)
        {
            // The count comes from getNumAdvisorArguments, not from the length of the argument
            // array.
            int size = srlInvocationFunctional.getNumAdvisorArguments();
            if(size>0)
            {
                buf.append("(");
                int i = 0;
                for( ; i<size; ++i)
                {
                    buf.append(srlInvocationFunctional.getSrlArgumentType(i));
                    if(i+1<size)
                        buf.append(", ");
                }
                buf.append(")");
            }
        }

        String returnType = srlInvocationFunctional.getSrlReturnType();
        if(returnType != null && returnType.length()>0 && returnType.equals(NdRuleTypeNames.VOID_TYPE_NAME) == false)
            buf.append(":") .append(returnType);

        return buf.toString();
    }

    /**
     * Maps deployment type IDs to localized display names. Two web service IDs share each of two
     * labels, and an unknown ID, or null, is returned unchanged.
     */
    public static String getDeploymentTypeDisplayName(String deployType)
    {
        if(deployType != null) deployType = deployType.intern();
        String deployTypeString = null;
         if(deployType == "Java")
            deployTypeString= NdStrings.get("Java");
         else if(deployType == "EJBinline")
             deployTypeString= NdStrings.get("EJB");
         else if(deployType == "MDB")
             deployTypeString= NdStrings.get("MDB");
        else if(deployType == "COBOL")
             deployTypeString= NdStrings.get("COBOL");
        else if(deployType == "EJB_webservice")
             deployTypeString= NdStrings.get("EjbWebService");
        else if(deployType == "Provider_webservice" ||
                deployType == "RMA_webservice")
            deployTypeString= NdStrings.get("ProviderWS");
        else if(deployType == "POJO_webservice" ||
                 deployType == "RMA_POJO_webservice")
            deployTypeString= NdStrings.get("PojoWebService");
        else if(deployType == "POJO_Restful_webservice")
            deployTypeString= NdStrings.get("PojoRestfulWebService");
        else if(deployType == "RMA_POJO_function")
            deployTypeString= NdStrings.get("PojoFunction");
        else deployTypeString = deployType;

        return deployTypeString;
    }


    /**
     * Loads the named class and creates it with its no-argument constructor. Class loading and
     * creation failures are rethrown as NdWrappedRuntimeException with a localized message.
     */
    private static NdTypeValidator newTypeValidator(String className)
    {
        Class validatorClass = null;

        try
            {
         validatorClass = NdDefaultClassLoadingContext.classForName(null, className);
        } catch (ClassNotFoundException exc)
        {
            throw new NdWrappedRuntimeException(NdStrings.formatWithOne("ErrorLoadingValidatorClass", className), exc);
        }
        try {
            return (NdTypeValidator) validatorClass.newInstance();
        } catch (InstantiationException iExc)
        {
            throw new NdWrappedRuntimeException(NdStrings.formatWithOne("ErrorInstantiatingTypeValidatorClass", className), iExc);
        } catch (IllegalAccessException aExc)
        {
            throw new NdWrappedRuntimeException(NdStrings.formatWithOne("ErrorInstantiatingTypeValidatorClass", className), aExc);
        }
    }

    /**
     * Treats a validator rejection as unsupported instead of throwing; checkTypeSupported also
     * calls it to check a collection's element type.
     */
    public static boolean isSupportedEntryPointType(String deployType,  NdExternalTypeDescriptor extTypeDescriptor)
    {
        if(deployType != null) deployType = deployType.intern();
        boolean bSupported = true;
        try { bSupported = checkTypeSupported(deployType, extTypeDescriptor); }
                catch(NdInvalidTypeException exc)
                    {
                    bSupported = false;
                }

        return bSupported;
    }

    /**
     * The first matching descriptor branch decides the result; a descriptor matching no branch, or
     * null, is unsupported. NdInvalidTypeException from the POJO annotation validator goes to the
     * caller.
     */
    private static boolean checkTypeSupported(String deployType,  NdExternalTypeDescriptor extTypeDescriptor) throws NdInvalidTypeException
    {
        boolean bSupported = false;

        //Primitive Java type is supported by all deployments
        if(extTypeDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
            bSupported = true;

        //Provider & RMA Web services accept XMl Types
         else if(extTypeDescriptor instanceof NdAdvisorExternalXmlTypeDescriptor)
            bSupported = (deployType == "Provider_webservice" ||
                         deployType == "RMA_webservice" ) ;

        //Java types are accepted by all deployments; POJO web services also validate the type's annotations
        else if(extTypeDescriptor instanceof NdAdvisorExternalJavaTypeDescriptor)
            {
            boolean bWSdeployment = (deployType == "Provider_webservice" ||
                                      deployType == "RMA_webservice" ) ;

            // Only POJO web service deployments run the annotation check; a type that passes it,
            // or any other Java type, is supported.
            if( !bWSdeployment &&   //All POJO web services
                (deployType == "POJO_webservice" ||
                deployType == "POJO_Restful_webservice" ||
                deployType == "RMA_POJO_webservice") )
                {
                if(NdJava5Support.isJava5Available())
                    {
                    // The validator class name is built from the package of
                    // NdDeploymentValidationException and loaded by reflection, and only when Java
                    // 5 support is available.
                    NdTypeValidator validator =  newTypeValidator(NdBeanInfo.getPackageName(NdDeploymentValidationException.class)
                                                        + ".NdPojoWebServiceTypeAnnotationsValidator");
                    validator.checkValidity(extTypeDescriptor);

                }
            }
            bSupported = true;
        }
        //Check Java.NET entry points vs. Java.NET deployment
         else if(extTypeDescriptor instanceof NdExternalJavaType &&
                 NdDotNETLib.isExternalDotNETType((NdExternalJavaType)extTypeDescriptor))
             {
             // A .NET type is supported only by the .NET and .NET web service deployments.
             bSupported = (deployType == ".NET" ||
                             deployType == ".NET webservice") ;
            }
        //Keyed or nested collections are only supported by EJB, MDB, Java and .NET deployments
        else if (extTypeDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
                {

                NdAdvisorExternalJavaCollectionTypeDescriptor collectionTypeDescriptor =
                            (NdAdvisorExternalJavaCollectionTypeDescriptor) extTypeDescriptor;
                NdExternalTypeDescriptor elemTypeDescriptor = collectionTypeDescriptor.getContainedTypeDescriptor();

                // cond1 ends up true for a keyed collection or a collection of collections in any
                // deployment other than EJBinline, MDB, Java or .NET. For example, a list of lists
                // is rejected for POJO_webservice, while for Java its element type is checked.
                boolean cond1 = (collectionTypeDescriptor.getKeyTypeDescriptor() != null) ||
                                (elemTypeDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor);
                cond1 = (cond1) && (deployType != "EJBinline" &&
                        deployType != "MDB" &&
                        deployType != "Java" &&
                        deployType != ".NET") ;



                // Recurses on the element type, so nested element types are checked all the way
                // down.
                bSupported = cond1 ? false : isSupportedEntryPointType(deployType, elemTypeDescriptor);
            }

        return bSupported;
    }
}
