/*
 * Lists the callable units of a rules project (rulesets, decision tables, decision trees, score
 * models, functions and ruleflow functionals) as sorted signature strings, lists method signatures
 * of BOM classes backed by external implementations, and answers questions about the entry points
 * of deployed service configurations. Every project query goes through extractEntityContents,
 * which installs a filter on the one shared entity extractor and then extracts from the project,
 * so the filter is per-call state that each query replaces. Project functionals are rendered by
 * buildFunctionalSignature through the project's BOM support; external methods are rendered by
 * buildMethodSignature, whose type names come from the subclass through getServiceConfigTypeName.
 * Entry point validation, pruning and correction go to a verifier built in the constructor around
 * this extractor, and the abstract extract methods leave per-language type rendering to
 * subclasses.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.NdAdvisorInternalClassTypeDescriptor;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInternalTypeDescriptor;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromEntityTypeSubTypeFilter;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamedContent;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctionalContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

/**
 * Subclasses must supply getServiceConfigTypeName, getExternalClasses and
 * isNdClassInstanceOfExternalType, because the inherited listing and lookup methods
 * (collectMethodSignatures, isExternalClass, getNdExternalClass, getAllExternalClasses) all depend
 * on them, as well as the extract methods that render entry point types.
 */
public abstract class NdQDeployerExtractor implements NdQDeployerConstants
{
  /**
   * Source of the entities, BOMs and BOM support used by every query; it is assigned only in the
   * constructor, since setProject replaces the item extractor and not this field.
   */
  private NdPromRulesProject rulesProject;

  /**
   * Built in the constructor around this extractor; validateEntryPoints, pruneInvalidEntryPoints
   * and correctInvalidEntryPointFunctionals only forward to it.
   */
  private NdQDeployerProjectVerifier projectVerifier;
  /**
   * Only stored and returned through its accessors; no method shown here reads it.
   */
  private String targetLanguage;
  /**
   * Shared by every project query: extractEntityContents overwrites its filter on each call before
   * extracting, so the filter left on it is whatever the last query used.
   */
  private NdPromDefaultEntityExtractor entityExtractor;
  /**
   * The entity extractor is built from the schema support passed to the constructor;
   * setSchemaSupport replaces only this field and does not rebuild entityExtractor.
   */
  private NdRomSchemaSupport schemaSupport;
  /**
   * May be null, because the three-argument constructor passes null; this class only stores it and
   * hands it back.
   */
  private NdPromItemExtractor itemExtractor;
  protected static final String VOID_RETURN = "void";
  protected static final String DOT_NET_VOID_RETURN = "System.Void";
  protected static final String CONSTRUCTOR_NAME = "newInstance";
  /**
   * Prefix for generated parameter names in extractParameterNames, which appends the position to
   * give arg0, arg1 and so on.
   */
  protected static final String DEF_ARG_ROOT = "arg";
  protected static final String OBJECT_CLASS_NAME = "Object";
  /**
   * The method kinds that matchesMethodKind tells apart and the getXxxMethodsForClass methods pass.
   */
  protected static final int INITIALIZER_METHOD = 0;
  protected static final int CONSTRUCTOR_METHOD = 1;
  protected static final int RESULT_EXTRACTOR_METHOD = 2;

  protected static final int RULESET_METAPHOR = 0;

  /**
   * These values, with RULESET_METAPHOR, are the subtypes passed to the entity filters and to
   * serviceInvokesEntityKind below.
   */
  protected static final int DECTABLE_METAPHOR = 11;
  protected static final int DECTREE_METAPHOR = 12;
  protected static final int SCOREMODEL_METAPHOR = 13;

  /**
   * Same as the four-argument constructor with no item extractor, so getItemExtractor returns null
   * until setProject is called.
   */
  public NdQDeployerExtractor(NdPromRulesProject project, NdRomSchemaSupport schemaSupport, String targetLanguage)
    throws NdRomException
  {
    this(project, schemaSupport, targetLanguage, (NdPromItemExtractor) null);
  }

  /**
   * The entity extractor is created here from the given schema support, and the verifier receives
   * this extractor, so both exist before any query method can run.
   */
  public NdQDeployerExtractor(NdPromRulesProject project, NdRomSchemaSupport schemaSupport, String targetLanguage, NdPromItemExtractor pItemExtractor)
    throws NdRomException
  {
    this.rulesProject = project;
    this.targetLanguage = targetLanguage;
    projectVerifier = new NdQDeployerDefProjectVerifier(this);
    this.schemaSupport = schemaSupport;
    entityExtractor = new NdPromDefaultEntityExtractor(schemaSupport);
    this.itemExtractor = pItemExtractor;
  }

  public String getTargetLanguage()
  {
    return targetLanguage;
  }

  public void setTargetLanguage(String newTargetLanguage)
  {
    targetLanguage = newTargetLanguage;
  }

  /**
   * Renders a parameter or return type in the form used in method signatures; matchesMethodKind
   * treats a rendered return of "void" as having no result, so the rendering chosen for void
   * decides which methods count as result extractors.
   */
  protected abstract String getServiceConfigTypeName(NdExternalClass contextClass, NdExternalTypeDescriptor type)
    throws NdServerException;

  /**
   * Builds "name(T1, T2):R" from the method's parameter and return types as rendered by the
   * subclass; a method setAge taking one int and returning void gives "setAge(int):void" when the
   * subclass renders those types as int and void. A null parameter array gives "name()".
   */
  private String buildMethodSignature(NdExternalClass contextClass, NdExternalMethod extMethod, boolean treatVoidAsNull)
    throws NdServerException
  {
    StringBuffer s = new StringBuffer("");
    s.append(extMethod.getName());
    s.append("(");
    NdExternalParameter[] parms = extMethod.getParameters();
    if (parms != null)
    {
      for (int i = 0; i < parms.length; i++)
      {
        s.append(getServiceConfigTypeName(contextClass, parms[i].getType()));
        if (i < parms.length - 1)
        {
          s.append(", ");
        }
      }
    }
    s.append(")");
    // Despite its name, the flag drops the ":R" suffix for every method, void or not, so
    // constructor listings read "newInstance(String, int)".
    if (!treatVoidAsNull)
    {
      String returnType = getServiceConfigTypeName(contextClass, extMethod.getReturnType());
      s.append(":");
      s.append(returnType);
    }
    return s.toString();
  }

  /**
   * Builds "name(T1, T2):R" for a project functional, using its SRL name and the BOM support's
   * external type names; a functional score taking Customer and int and returning double gives
   * "score(Customer, int):double". With no return type content it ends in ":void". Unlike
   * buildMethodSignature, the parameter array must not be null.
   */
  private String buildFunctionalSignature(NdPromSrlFunctionalContent functional)
    throws NdRomException
  {
    NdExternalTypeDescriptor returnType;
    StringBuffer s = new StringBuffer("");
    s.append(NdPromProjectUtil.getEntitySRLName(functional));
    s.append("(");
    NdPromSrlParameterContent[] parms = functional.getSrlParameterContents();
    for (int i = 0; i < parms.length; i++)
    {
      // Each parameter's type content is turned into its string form, resolved to a descriptor by
      // the BOM support, and rendered back as that descriptor's external name.
      returnType = getBomSupport().getTypeDescriptor(NdPromSrlGenericTypeContentUtil.convertToString(parms[i].getSrlGenericTypeContent()));
      s.append(getBomSupport().getExternalTypeName(returnType));
      if (i < parms.length - 1)
      {
        s.append(", ");
      }
    }
    s.append("):");

    NdPromSrlGenericTypeContent type = functional.getSrlGenericTypeContent();
    if (type != null)
    {
      returnType = getBomSupport().getTypeDescriptor(NdPromSrlGenericTypeContentUtil.convertToString(type));
      s.append(getBomSupport().getExternalTypeName(returnType));
    }
    else
    {
      s.append("void");
    }
    return s.toString();
  }

  /**
   * Keeps the return type in each signature; only getConstructorMethodsForClass asks
   * collectMethodSignatures to drop it.
   */
  private String[] getMethodsByKind(String className, int methodType)
    throws NdServerException
  {
    return collectMethodSignatures(className, methodType, false);
  }

  /**
   * Returns an empty array when the class is not listed by getExternalClasses or has no external
   * implementation class; otherwise the signatures of the declared methods of the requested kind,
   * sorted by sortList.
   */
  private String[] collectMethodSignatures(String className, int methodType, boolean treatVoidAsNull)
    throws NdServerException
  {
    String[] methNames = new String[0];
    Vector methodSignatures = new Vector();
    // Both checks are needed: a name the subclass lists as external can still yield null from
    // getNdExternalClass when it is not a non-system BOM class or its root implementation is
    // internal or primitive. Note that getNdExternalClass runs twice on this path.
    if (isExternalClass(className) && (getNdExternalClass(className) != null))
    {
      NdExternalClass ndc = getNdExternalClass(className);

      NdExternalMethod[] methods = null;

      try
      {
        methods = ndc.getAllDeclaredMethods();
      } catch (Exception e)
      {
        // Any failure while reading the declared methods is wrapped in an NdServerException naming
        // the class, so callers see one exception type.
        throw new NdServerException(NdStrings.formatOne("ErrorGettingMethodsForClass", className), e);
      }

      for (int i = 0; i < methods.length; i++)
      {
        if (matchesMethodKind(ndc, methods[i], methodType))
          methodSignatures.addElement(buildMethodSignature(ndc, methods[i], treatVoidAsNull));
      }

      methNames = new String[methodSignatures.size()];

      methodSignatures.copyInto(methNames);

      methNames = sortList(methNames);
    }

    return methNames;
  }

  /**
   * Kind 0 (initializer) means at least one parameter and a name other than newInstance. Kind 1
   * (constructor) means the name is newInstance, with any parameters. Kind 2 (result extractor)
   * means no parameters and a rendered return type that is not "void". Any other kind matches
   * nothing. getParameters() must not return null here.
   */
  private boolean matchesMethodKind(NdExternalClass contextClass, NdExternalMethod extMethod, int methodType)
    throws NdServerException
  {
    boolean result = false;
    switch (methodType)
    {
    case INITIALIZER_METHOD:
      // Kinds 0 and 2 read the parameter count, so a method whose parameter array is null would
      // fail here before buildMethodSignature's null check is reached.
      if ((extMethod.getParameters().length > 0) && (!extMethod.getName().equals("newInstance")))
      {
        result = true;
      }

      break;
    case CONSTRUCTOR_METHOD:
      if (extMethod.getName().equals("newInstance"))
      {
        result = true;
      }

      break;
    case RESULT_EXTRACTOR_METHOD:
      // The subclass rendering runs for every parameterless method, and any NdServerException it
      // throws ends the whole listing in collectMethodSignatures.
      if ((extMethod.getParameters().length == 0) && (!getServiceConfigTypeName(contextClass, extMethod.getReturnType()).equals("void")))
      {
        result = true;
      }

      break;
    default:
      result = false;
    }

    return result;
  }

  /**
   * True only for exactly one parameter whose type is neither an array nor an association and
   * whose string form names a class in the project's BOM support. With Customer a BOM class,
   * (Customer) gives true, while (Customer, int), () and (int) give false.
   */
  private boolean takesSingleBomArgument(NdPromSrlFunctionalContent functional)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    boolean result = false;
    NdPromSrlParameterContent[] parameters = functional.getSrlParameterContents();
    if (parameters.length == 1)
    {
      NdPromSrlGenericTypeContent parameterType = parameters[0].getSrlGenericTypeContent();
      // Collection parameters are rejected before the BOM lookup, so a parameter that is an array
      // or association never counts, even when its element type is a BOM class.
      if (((parameterType instanceof NdPromSrlArray)) || ((parameterType instanceof NdPromSrlAssociation)))
      {
        return result;
      }
      String argType = NdPromSrlGenericTypeContentUtil.convertToString(parameterType);
      if (rulesProject.getBomSupport().getBomClass(argType) != null)
      {
        result = true;
      }
    }
    return result;
  }

  /**
   * Only contents that are ruleflows are examined; each contributes one signature per ruleflow
   * functional, and when singleBomArgumentOnly is set, functionals that fail
   * takesSingleBomArgument are skipped.
   */
  private void addRuleflowFunctionalSignatures(Vector signatureCollector, NdPromEntityContent[] ruleflows, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateException, NdTemplateResolveException, NdClassImportException
  {
    for (int i = 0; i < ruleflows.length; i++)
    {
      if ((ruleflows[i] instanceof NdPromFlowRuleflow))
      {
        NdPromSrlRuleflowFunctional[] runtypes = ((NdPromFlowRuleflow)ruleflows[i]).getRuleflowFunctionals();
        for (int ii = 0; ii < runtypes.length; ii++)
        {
          if ((singleBomArgumentOnly) && (!takesSingleBomArgument((NdPromSrlFunctionalContent)runtypes[ii])))
            continue;
          signatureCollector.addElement(buildFunctionalSignature((NdPromSrlFunctionalContent)runtypes[ii]));
        }
      }
    }
  }

  private void addAllRuleflowFunctionalSignatures(Vector signatureCollector, NdPromEntityContent[] ruleflows)
    throws NdRomException, NdTemplateException, NdTemplateResolveException, NdClassImportException
  {
    addRuleflowFunctionalSignatures(signatureCollector, ruleflows, false);
  }

  /**
   * Contents that are not functionals are skipped in both branches; the filtered branch also
   * requires a single BOM-class argument.
   */
  private void addFunctionalSignatures(Vector signatureCollector, NdPromEntityContent[] functionals, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateException, NdTemplateResolveException, NdClassImportException
  {
    if (singleBomArgumentOnly)
    {
      for (int i = 0; i < functionals.length; i++)
      {
        if ((functionals[i] instanceof NdPromSrlFunctionalContent) && (takesSingleBomArgument((NdPromSrlFunctionalContent)functionals[i])))
        {
          signatureCollector.addElement(buildFunctionalSignature((NdPromSrlFunctionContent)functionals[i]));
        }
      }
    }
    else
    {
      for (int i = 0; i < functionals.length; i++)
      {
        if ((functionals[i] instanceof NdPromSrlFunctionalContent))
        {
          signatureCollector.addElement(buildFunctionalSignature((NdPromSrlFunctionalContent)functionals[i]));
        }
      }
    }
  }

  /**
   * Lists every function regardless of its parameters; the getArgWrap methods instead call
   * addFunctionalSignatures with true.
   */
  private void addAllFunctionalSignatures(Vector signatureCollector, NdPromEntityContent[] functionals)
    throws NdRomException, NdTemplateException, NdTemplateResolveException, NdClassImportException
  {
    addFunctionalSignatures(signatureCollector, functionals, false);
  }

  /**
   * Shared by the ruleset, decision table, decision tree and score model adders; the filtered
   * branch keeps only functional contents with a single BOM-class argument, while the other branch
   * treats every content as a functional and lists each one.
   */
  private void addSignaturesOfKind(Vector signatureCollector, NdPromEntityContent[] signatures, int kind, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    if (singleBomArgumentOnly)
    {
      for (int i = 0; i < signatures.length; i++)
      {
        if ((signatures[i] instanceof NdPromSrlFunctionalContent) && (takesSingleBomArgument((NdPromSrlFunctionalContent)signatures[i])))
        {
          signatureCollector.addElement(buildFunctionalSignature((NdPromSrlFunctionalContent)signatures[i]));
        }
      }
    }
    else
    {
      for (int i = 0; i < signatures.length; i++)
      {
        signatureCollector.addElement(buildFunctionalSignature((NdPromSrlFunctionalContent)signatures[i]));
      }
    }
  }

  /**
   * The add and addAll pairs for each kind differ only in the flag: addAll passes false so every
   * content is listed, and the getArgWrap methods pass true.
   */
  private void addRulesetSignatures(Vector signatureCollector, NdPromEntityContent[] rulesets, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addSignaturesOfKind(signatureCollector, rulesets, RULESET_METAPHOR, singleBomArgumentOnly);
  }

  private void addAllRulesetSignatures(Vector signatureCollector, NdPromEntityContent[] rulesets)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addRulesetSignatures(signatureCollector, rulesets, false);
  }

  private void addDecTableSignatures(Vector signatureCollector, NdPromEntityContent[] decTables, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addSignaturesOfKind(signatureCollector, decTables, DECTABLE_METAPHOR, singleBomArgumentOnly);
  }

  private void addAllDecTableSignatures(Vector signatureCollector, NdPromEntityContent[] decTables)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addDecTableSignatures(signatureCollector, decTables, false);
  }

  private void addDecTreeSignatures(Vector signatureCollector, NdPromEntityContent[] decTrees, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addSignaturesOfKind(signatureCollector, decTrees, DECTREE_METAPHOR, singleBomArgumentOnly);
  }

  private void addAllDecTreeSignatures(Vector signatureCollector, NdPromEntityContent[] decTrees)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addDecTreeSignatures(signatureCollector, decTrees, false);
  }

  private void addScoreModelSignatures(Vector signatureCollector, NdPromEntityContent[] scoreModels, boolean singleBomArgumentOnly)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addSignaturesOfKind(signatureCollector, scoreModels, SCOREMODEL_METAPHOR, singleBomArgumentOnly);
  }

  private void addAllScoreModelSignatures(Vector signatureCollector, NdPromEntityContent[] scoreModels)
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    addScoreModelSignatures(signatureCollector, scoreModels, false);
  }

  /**
   * An empty collector gives a new empty array rather than null; otherwise the strings are copied
   * out and sorted. Duplicate signatures are kept.
   */
  private String[] toSortedArray(Vector vect)
  {
    String[] s = null;
    if (vect.size() > 0)
    {
      s = new String[vect.size()];
      vect.copyInto(s);
      s = sortList(s);
    }
    else
    {
      s = new String[0];
    }
    return s;
  }

  /**
   * False for a null target or a null or empty list; otherwise an exact, case-sensitive match
   * against any element.
   */
  private boolean containsString(String target, String[] items)
  {
    boolean result = false;
    if ((items == null) || (items.length <= 0) || (target == null))
    {
      return result;
    }
    for (int i = 0; i < items.length; i++)
    {
      if (target.equals(items[i]))
        return true;
    }
    return result;
  }

  /**
   * Returns false when the service has no entry points. Otherwise it stays true unless some entry
   * point that names an invocation functional finds no content of the given subtype with that
   * name, compared without regard to case. Entry points with no invocation functional are skipped.
   * With entry points naming approve and price and only approve a decision table, the decision
   * table check gives false.
   */
  private boolean serviceInvokesEntityKind(NdDeployRulesServiceConfig svcConfig, int entSubType)
    throws NdRomException
  {
    boolean result = true;

    // Only entities of this type code and the given subtype are loaded, so a name that matches a
    // content of another kind counts as a miss.
    NdPromEntityTypeSubTypeFilter entFilter = new NdPromEntityTypeSubTypeFilter(16, entSubType);

    NdPromEntityContent[] entityContents = extractEntityContents(entFilter);
    NdDeployRulesServiceEntryPointConfig[] entryPoints = svcConfig.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();

    if ((entryPoints != null) && (entryPoints.length > 0))
    {
      for (int i = 0; i < entryPoints.length; i++)
      {
        NdPromEntityContent[] filtered = (NdPromEntityContent[])null;
        if (entryPoints[i].getSrlInvocationFunctional() == null)
          continue;
        filtered = filterContentsByName(entityContents, entryPoints[i].getSrlInvocationFunctional().getSrlName());
        if ((filtered != null) && (filtered.length > 0))
        {
          // A null first match also counts as a miss. The loop goes on after a miss, but nothing
          // sets the result back to true.
          if (filtered[0] == null)
          {
            result = false;
            break;
          }
        }
        else
        {
          result = false;
        }
      }
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Cuts the signature at its first "(" and then drops everything up to and including the first
   * space, so "score(Customer, int):double" and "double score(int)" both give "score". A string
   * with neither character is returned unchanged. The signature must not be null.
   */
  private static String stripSignatureToName(String signature)
  {
    String name = signature;
    if (signature.indexOf("(") != -1)
    {
      name = signature.substring(0, signature.indexOf("("));
    }
    if ((name != null) && (name.indexOf(" ") != -1))
    {
      name = name.substring(name.indexOf(" ") + 1, name.length());
    }
    return name;
  }

  /**
   * True as soon as any one entry point's invocation functional name equals the name part of a
   * ruleflow functional signature. Unlike serviceInvokesEntityKind, one match is enough and the
   * comparison is case-sensitive. False when there are no entry points or no ruleflow functionals.
   */
  private boolean checkRuleflowInvocation(NdDeployRulesServiceConfig svcConfig)
    throws NdRomException
  {
    NdDeployRulesServiceEntryPointConfig[] entryPoints = svcConfig.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();

    if ((entryPoints == null) || (entryPoints.length <= 0)) {
      return false;
    }
    String[] ruletypeSigs = (String[])null;
    try
    {
      // The listing declares template and class-import exceptions too; anything other than
      // NdRomException is wrapped in one so this method keeps its single declared exception.
      ruletypeSigs = getRuleflowFunctionalsForProject();
    } catch (NdRomException rex) {
      throw rex;
    }
    catch (Exception ex) {
      throw new NdRomException(ex);
    }
    if (ruletypeSigs.length > 0)
    {
      boolean result = false;

      // The map serves as a set of bare names, so ruleflow functionals that share a name, whatever
      // their parameters, collapse into one key.
      NdHashMap nameCollector = new NdHashMap();

      for (int i = 0; i < ruletypeSigs.length; i++)
      {
        String funcName = stripSignatureToName(ruletypeSigs[i]);
        nameCollector.put(funcName, funcName);
      }

      for (int index = 0; index < entryPoints.length; index++)
      {
        if ((entryPoints[index].getSrlInvocationFunctional() != null) && (nameCollector.containsKey(entryPoints[index].getSrlInvocationFunctional().getSrlName())))
          return true;
      }
      return result;
    }

    return false;
  }

  /**
   * Installs the filter on the shared extractor before extracting, so each call fully determines
   * what is loaded. Entities that are not entity contents are dropped, and the rest keep
   * extraction order.
   */
  private NdPromEntityContent[] extractEntityContents(NdPromEntityFilter filter)
    throws NdRomException
  {
    entityExtractor.setFilter(filter);

    NdPromEntity[] entities = entityExtractor.extract(rulesProject);
    Vector contentCollector = new Vector(entities.length);
    for (int i = 0; i < entities.length; i++)
    {
      if ((entities[i] instanceof NdPromEntityContent))
      {
        contentCollector.addElement(entities[i]);
      }
    }
    NdPromEntityContent[] contents = new NdPromEntityContent[contentCollector.size()];

    contentCollector.copyInto(contents);

    return contents;
  }

  /**
   * Keeps every content whose name equals the given name without regard to case. SRL entity
   * contents are named by their SRL name and named contents by their generated name content; any
   * other content gets an empty name and matches only an empty name. Null contents give an empty
   * array.
   */
  private NdPromEntityContent[] filterContentsByName(NdPromEntityContent[] contents, String name)
    throws NdRomException
  {
    Vector contentCollector = new Vector(1);
    NdPromTextContent nameContent = null;
    int contentCount = contents != null ? contents.length : 0;
    for (int i = 0; i < contentCount; i++)
    {
      String contentName = new String();
      if ((contents[i] instanceof NdPromSrlEntityContent))
      {
        contentName = NdPromProjectUtil.getEntitySRLName((NdPromSrlEntityContent)contents[i]);
      }
      else if ((contents[i] instanceof NdPromNamedContent))
      {
        nameContent = ((NdPromNamedContent)contents[i]).getNameContent();
        contentName = nameContent != null ? nameContent.generate() : "";
      }
      if (contentName.equalsIgnoreCase(name))
      {
        contentCollector.addElement(contents[i]);
      }
    }
    NdPromEntityContent[] filteredContents = new NdPromEntityContent[contentCollector.size()];

    contentCollector.copyInto(filteredContents);

    return filteredContents;
  }

  /**
   * Extracts with the filter and then narrows by name; the result can hold several same-named
   * contents, such as overloads.
   */
  private NdPromEntityContent[] extractContentsByName(NdPromEntityFilter filter, String name)
    throws NdRomException
  {
    NdPromEntityContent[] allContents = extractEntityContents(filter);
    return filterContentsByName(allContents, name);
  }

  /**
   * A null argument type list matches only a functional with no parameters. Otherwise the counts
   * must be equal and, at each position, the descriptor resolved from the entry point's type must
   * equal the one from the functional's parameter. Entry point types ["Customer", "int"] match
   * (Customer c, int n) but not (Customer c).
   */
  protected boolean functionalParametersMatch(NdDeployRulesServiceEntryPointConfig invocationConfig, NdPromSrlFunctionalContent functional)
    throws NdRomException
  {
    boolean result = true;
    NdPromSrlParameterContent[] parameters = functional.getSrlParameterContents();
    String[] slurpedArgTypes = invocationConfig.getSrlInvocationFunctional().getSrlArgumentType();
    if (slurpedArgTypes != null)
    {
      if (parameters.length != slurpedArgTypes.length)
      {
        result = false;
      }
      else if (slurpedArgTypes.length > 0)
      {
        for (int i = 0; i < slurpedArgTypes.length; i++)
        {
          NdExternalTypeDescriptor slurpedType = getBomSupport().getTypeDescriptor(NdPromSrlGenericTypeContentUtil.convertToString(parameters[i].getSrlGenericTypeContent()));

          NdExternalTypeDescriptor functType = getBomSupport().getTypeDescriptor(slurpedArgTypes[i]);

          // A position whose entry point type does not resolve to a descriptor is not counted as a
          // mismatch, so only types the BOM support knows are compared.
          if ((functType != null) && (!functType.equals(slurpedType)))
          {
            result = false;
            break;
          }
        }
      }
    }
    else if (parameters.length > 0)
    {
      result = false;
    }
    return result;
  }

  /**
   * Returns the first functional, in array order, whose parameters match the entry point, or null
   * when there is none or the array is null or empty. Contents that are not functionals are passed
   * over.
   */
  private NdPromSrlFunctionalContent findMatchingFunctional(NdPromEntityContent[] allContents, NdDeployRulesServiceEntryPointConfig invocationConfig)
    throws NdRomException
  {
    NdPromSrlFunctionalContent result = null;
    if ((allContents != null) && (allContents.length > 0))
    {
      for (int i = 0; i < allContents.length; i++)
      {
        if (((allContents[i] instanceof NdPromSrlFunctionalContent)) && (functionalParametersMatch(invocationConfig, (NdPromSrlFunctionalContent)allContents[i])))
        {
          return (NdPromSrlFunctionalContent)allContents[i];
        }
      }
    }
    return result;
  }

  /**
   * Looks first among all contents loaded through the schema type filter whose name matches the
   * entry point's functional name without regard to case. Failing that, it searches ruleflow
   * functionals whose names match exactly, with case, and returns the first one whose parameters
   * also match, or null. The entry point must name an invocation functional.
   */
  protected NdPromSrlFunctionalContent lookupFunctionalForEntryPoint(NdDeployRulesServiceEntryPointConfig entryPoint)
    throws NdRomException, NdTemplateResolveException, NdTemplateException
  {
    NdPromSrlFunctionalContent result = null;
    String functionalName = entryPoint.getSrlInvocationFunctional().getSrlName();

    NdPromSchemaTypeFilter invocationFilter = new NdPromSchemaTypeFilter(0, (String)null);

    NdPromEntityContent[] allContents = extractContentsByName(invocationFilter, functionalName);

    result = findMatchingFunctional(allContents, entryPoint);
    if (result == null)
    {
      NdPromEntityTypeSubTypeFilter ruleflowFilter = new NdPromEntityTypeSubTypeFilter(32, 0);

      NdPromEntityContent[] allRuleflows = extractEntityContents(ruleflowFilter);
      NdArrayList runtypeContainer = new NdArrayList();
      for (int i = 0; i < allRuleflows.length; i++)
      {
        if (!(allRuleflows[i] instanceof NdPromFlowRuleflow))
          continue;
        NdPromSrlRuleflowFunctional[] runtypes = ((NdPromFlowRuleflow)allRuleflows[i]).getRuleflowFunctionals();
        for (int ii = 0; ii < runtypes.length; ii++)
        {
          if (!runtypes[ii].getName().equals(functionalName)) continue;
          runtypeContainer.addElement(runtypes[ii]);
        }
        // Only the first ruleflow holding a same-named functional is searched; later ruleflows are
        // not consulted, even when none of that ruleflow's functionals match the parameters.
        if (runtypeContainer.size() > 0)
          break;
      }
      allContents = new NdPromEntityContent[runtypeContainer.size()];
      runtypeContainer.copyInto(allContents);
    }
    result = findMatchingFunctional(allContents, entryPoint);

    return result;
  }

  /**
   * Throws an NdRomException naming the functional, the entry point id and the service when no
   * functional matches; otherwise the public overload looks the functional up again and resolves
   * its return type.
   */
  protected NdExternalTypeDescriptor getFunctionalReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig)
    throws NdRomException, NdTemplateResolveException, NdTemplateException
  {
    if (lookupFunctionalForEntryPoint(epConfig) != null)
    {
      return getFunctionalReturnType(epConfig);
    }
    throw new NdRomException(NdStrings.formatThree("FailedToFindSrlFunctionalForService", epConfig.getSrlInvocationFunctional().getSrlName(), epConfig.getEntryPointId(), svcConfig.getName()));
  }

  /**
   * The string "void" is resolved when no functional matches or the functional has no return type
   * content; otherwise the string form of its return type content is resolved through the BOM
   * support.
   */
  public NdExternalTypeDescriptor getFunctionalReturnType(NdDeployRulesServiceEntryPointConfig epConfig)
    throws NdRomException, NdTemplateException, NdTemplateResolveException
  {
    String dataType = "void";
    NdPromSrlFunctionalContent functional = lookupFunctionalForEntryPoint(epConfig);
    if ((functional != null) && (functional.getSrlGenericTypeContent() != null)) {
      dataType = NdPromSrlGenericTypeContentUtil.convertToString(functional.getSrlGenericTypeContent());
    }
    return getBomSupport().getTypeDescriptor(dataType);
  }

  /**
   * The class is found from rextractorClass alone: the BOM class of that name is resolved and
   * walked up to its external root. A null result comes back when that root is internal or
   * primitive.
   */
  protected NdExternalClass getArgObjectResultExtractorExternalClass(NdSrlFunctional rextractorMeth, String rextractorClass)
    throws NdServerException, NdClassImportException, NdRomException
  {
    return getExternalImplementationClass(getBomSupport().getBomClass(rextractorClass));
  }

  /**
   * Throws when no wrapping class was found. Otherwise it returns the return type of the first
   * method declared directly on the class whose name equals the functional's SRL name, so among
   * overloads the first in array order wins. Null when no functional is given or no method has
   * that name.
   */
  protected NdExternalTypeDescriptor getArgObjectReturnType(NdExternalClass extClass, NdSrlFunctional rextractorMeth, String rextractorClass)
    throws NdServerException
  {
    NdExternalTypeDescriptor result = null;
    NdExternalMethod target = null;

    if (extClass == null)
    {
      throw new NdServerException(NdStrings.formatOne("FailedToFindWrappingClass", rextractorClass));
    }
    if (rextractorMeth != null)
    {
      String methodName = rextractorMeth.getSrlName();

      NdExternalMethod[] methods = extClass.getDeclaredMethods();
      if (methods != null)
      {
        for (int i = 0; i < methods.length; i++)
        {
          if (methods[i].getName().equals(methodName))
          {
            target = methods[i];
            break;
          }
        }
      }
      if (target != null)
      {
        result = target.getReturnType();
      }
    }
    return result;
  }

  /**
   * Takes the first non-system class whose name matches exactly and stops there, returning its
   * implementation descriptor only when that descriptor is an advisor internal class descriptor.
   */
  protected NdAdvisorInternalClassTypeDescriptor getInternalTypeDescriptor(String bomClassName)
  {
    NdAdvisorInternalClassTypeDescriptor result = null;

    NdExternalClass[] rootClasses = getNonSystemClasses();
    for (int i = 0; i < rootClasses.length; i++)
    {
      if (bomClassName.equals(rootClasses[i].getName()))
      {
        if ((rootClasses[i].getImplementationClass() instanceof NdAdvisorInternalClassTypeDescriptor))
        {
          result = (NdAdvisorInternalClassTypeDescriptor)rootClasses[i].getImplementationClass();
        }
        break;
      }
    }
    return result;
  }

  /**
   * Takes the first non-system class with this exact name. If its implementation is an advisor
   * internal class or the subclass reports it as an external type, the class is walked to its
   * external root, which may still be null. Any other match gives null, and same-named classes in
   * later BOMs are never examined.
   */
  protected NdExternalClass getNdExternalClass(String bomClassName)
  {
    NdExternalClass result = null;

    NdExternalClass[] rootClasses = getNonSystemClasses();
    for (int i = 0; i < rootClasses.length; i++)
    {
      if (bomClassName.equals(rootClasses[i].getName()))
      {
        if (((rootClasses[i].getImplementationClass() instanceof NdAdvisorInternalClassTypeDescriptor)) || (isNdClassInstanceOfExternalType(rootClasses[i])))
        {
          result = getExternalImplementationClass(rootClasses[i]);
        }
        break;
      }
    }
    return result;
  }

  /**
   * Climbs the superclass chain to the topmost class below one named Object; for Gold extending
   * Customer extending Object this gives Customer. The result is null when that class's
   * implementation is an internal or primitive Java type descriptor, or when the input is null.
   */
  protected NdExternalClass getExternalImplementationClass(NdExternalClass ndClass)
  {
    NdExternalClass result = null;

    if (ndClass != null)
    {
      NdExternalClass superClass = ndClass.getSuperclass();
      NdExternalClass current = ndClass;

      while ((superClass != null) && (!superClass.getName().equals("Object")))
      {
        current = superClass;
        superClass = current.getSuperclass();
      }

      if (current != null)
      {
        NdExternalTypeDescriptor ntc = current.getImplementationClass();

        if (((ntc instanceof NdInternalTypeDescriptor)) || ((ntc instanceof NdPrimitiveJavaTypeDescriptor))) {
          return result;
        }
        result = current;
      }
    }

    return result;
  }

  /**
   * Concatenates the classes of every BOM in BOM order, skipping those each BOM reports as system
   * classes. A project with no BOMs, or BOMs without classes, gives an empty array.
   */
  protected NdExternalClass[] getNonSystemClasses()
  {
    NdPromBom[] boms = rulesProject.getBoms();

    Vector resultSetCollector = new Vector(1);

    if ((boms != null) && (boms.length > 0))
    {
      for (int i = 0; i < boms.length; i++)
      {
        NdPromClass[] classes = boms[i].getClasses();
        int classCount = classes != null ? classes.length : 0;
        for (int j = 0; j < classCount; j++)
        {
          if (boms[i].isSystemClass(classes[j]))
            continue;
          resultSetCollector.addElement(classes[j]);
        }

      }

    }

    NdExternalClass[] rootClasses = new NdExternalClass[resultSetCollector.size()];
    resultSetCollector.copyInto(rootClasses);

    return rootClasses;
  }

  /**
   * Sorts the given array in place using the ordering of NdArray.addSorted and returns the same
   * array object; callers always pass a freshly built array.
   */
  protected String[] sortList(String[] unsortedValues)
  {
    NdArray sorter = new NdArray(unsortedValues.length);
    sorter.addSorted(unsortedValues);
    sorter.copyInto(unsortedValues);
    return unsortedValues;
  }

  protected NdPromRulesProject getProject()
  {
    return rulesProject;
  }

  public NdPromBomSupport getBomSupport()
  {
    return rulesProject.getBomSupport();
  }

  public NdRomSchemaSupport getSchemaSupport()
  {
    return schemaSupport;
  }

  public void setSchemaSupport(NdRomSchemaSupport schemaSupport)
  {
    this.schemaSupport = schemaSupport;
  }

  public NdPromItemExtractor getItemExtractor()
  {
    return itemExtractor;
  }

  /**
   * Replaces only the item extractor; the rules project is fixed at construction.
   */
  public void setProject(NdPromItemExtractor itemExtractor)
  {
    this.itemExtractor = itemExtractor;
  }

  public String getProjectFileName()
  {
    return rulesProject.getLocation().toString();
  }

  /**
   * A null class name gives an empty array. Only methods with at least one parameter and a name
   * other than newInstance are listed, each with its return type.
   */
  public String[] getInitMethodsForClass(String externalClass)
    throws NdServerException
  {
    String[] methodSigs = (String[])null;
    if (externalClass != null)
    {
      methodSigs = getMethodsByKind(externalClass, INITIALIZER_METHOD);
    }
    else {
      methodSigs = new String[0];
    }
    return methodSigs;
  }

  /**
   * Lists only methods named newInstance, without the ":R" suffix, so one taking a String and an
   * int reads "newInstance(String, int)".
   */
  public String[] getConstructorMethodsForClass(String externalClass)
    throws NdServerException
  {
    String[] methodSigs = (String[])null;
    if (externalClass != null)
    {
      methodSigs = collectMethodSignatures(externalClass, CONSTRUCTOR_METHOD, true);
    }
    else {
      methodSigs = new String[0];
    }
    return methodSigs;
  }

  /**
   * Lists parameterless methods whose rendered return type is not "void", each with its return
   * type.
   */
  public String[] getResultExtractorMethodsForClass(String externalClass)
    throws NdServerException
  {
    String[] methodSigs = (String[])null;
    if (externalClass != null)
    {
      methodSigs = getMethodsByKind(externalClass, RESULT_EXTRACTOR_METHOD);
    }
    else {
      methodSigs = new String[0];
    }
    return methodSigs;
  }

  /**
   * Merges rulesets, decision tables, decision trees, functions and ruleflow functionals into one
   * sorted list; score models are not among the sources, and duplicate signatures from different
   * sources are all kept.
   */
  public String[] getAllFunctionalsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, RULESET_METAPHOR);
    NdPromEntityContent[] rulesets = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(16, DECTABLE_METAPHOR);
    NdPromEntityContent[] decTables = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(16, DECTREE_METAPHOR);
    NdPromEntityContent[] decTrees = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(12, 0);
    NdPromEntityContent[] functions = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(32, 0);
    NdPromEntityContent[] ruleflows = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllRulesetSignatures(resultCollector, rulesets);
    addAllDecTableSignatures(resultCollector, decTables);
    addAllDecTreeSignatures(resultCollector, decTrees);

    addAllFunctionalSignatures(resultCollector, functions);
    addAllRuleflowFunctionalSignatures(resultCollector, ruleflows);

    return toSortedArray(resultCollector);
  }

  public String[] getFunctionsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(12, 0);
    NdPromEntityContent[] functions = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllFunctionalSignatures(resultCollector, functions);

    return toSortedArray(resultCollector);
  }

  /**
   * Also the source that checkRuleflowInvocation strips to bare names when matching entry points.
   */
  public String[] getRuleflowFunctionalsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(32, 0);
    NdPromEntityContent[] ruleflows = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllRuleflowFunctionalSignatures(resultCollector, ruleflows);

    return toSortedArray(resultCollector);
  }

  public String[] getRulesetsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, RULESET_METAPHOR);
    NdPromEntityContent[] rulesets = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllRulesetSignatures(resultCollector, rulesets);

    return toSortedArray(resultCollector);
  }

  public String[] getDecTablesForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, DECTABLE_METAPHOR);
    NdPromEntityContent[] decTables = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllDecTableSignatures(resultCollector, decTables);

    return toSortedArray(resultCollector);
  }

  public String[] getDecTreesForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, DECTREE_METAPHOR);
    NdPromEntityContent[] decTrees = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllDecTreeSignatures(resultCollector, decTrees);

    return toSortedArray(resultCollector);
  }

  public String[] getScoreModelsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, SCOREMODEL_METAPHOR);
    NdPromEntityContent[] scoreModels = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addAllScoreModelSignatures(resultCollector, scoreModels);

    return toSortedArray(resultCollector);
  }

  /**
   * Same five sources as getAllFunctionalsForProject, but only signatures with exactly one
   * BOM-class argument are kept. With Customer a BOM class, a ruleset taking (Customer) is listed
   * and one taking (Customer, int) is not.
   */
  public String[] getAllArgWrapFunctionalsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, RULESET_METAPHOR);
    NdPromEntityContent[] rulesets = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(16, DECTABLE_METAPHOR);
    NdPromEntityContent[] decTables = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(16, DECTREE_METAPHOR);
    NdPromEntityContent[] decTrees = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(12, 0);
    NdPromEntityContent[] functions = extractEntityContents(filter);
    filter = new NdPromEntityTypeSubTypeFilter(32, 0);
    NdPromEntityContent[] ruleflows = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addRulesetSignatures(resultCollector, rulesets, true);
    addDecTableSignatures(resultCollector, decTables, true);
    addDecTreeSignatures(resultCollector, decTrees, true);

    addFunctionalSignatures(resultCollector, functions, true);
    addRuleflowFunctionalSignatures(resultCollector, ruleflows, true);

    return toSortedArray(resultCollector);
  }

  public String[] getArgWrapFunctionsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(12, 0);
    NdPromEntityContent[] functions = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addFunctionalSignatures(resultCollector, functions, true);

    return toSortedArray(resultCollector);
  }

  public String[] getArgWrapRuleflowFunctionalsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(32, 0);
    NdPromEntityContent[] ruleflows = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addRuleflowFunctionalSignatures(resultCollector, ruleflows, true);

    return toSortedArray(resultCollector);
  }

  public String[] getArgWrapRulesetsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, RULESET_METAPHOR);
    NdPromEntityContent[] rulesets = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addRulesetSignatures(resultCollector, rulesets, true);

    return toSortedArray(resultCollector);
  }

  public String[] getArgWrapDecTablesForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, DECTABLE_METAPHOR);
    NdPromEntityContent[] decTables = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addDecTableSignatures(resultCollector, decTables, true);

    return toSortedArray(resultCollector);
  }

  public String[] getArgWrapDecTreesForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, DECTREE_METAPHOR);
    NdPromEntityContent[] decTrees = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addDecTreeSignatures(resultCollector, decTrees, true);

    return toSortedArray(resultCollector);
  }

  public String[] getArgWrapScoreModelsForProject()
    throws NdRomException, NdTemplateResolveException, NdTemplateException, NdClassImportException
  {
    NdPromEntityTypeSubTypeFilter filter = new NdPromEntityTypeSubTypeFilter(16, SCOREMODEL_METAPHOR);
    NdPromEntityContent[] scoreModels = extractEntityContents(filter);
    Vector resultCollector = new Vector();
    addScoreModelSignatures(resultCollector, scoreModels, true);

    return toSortedArray(resultCollector);
  }

  /**
   * True when any single entry point invokes a ruleflow functional; the other checks below need
   * every entry point to name a content of their kind.
   */
  public boolean doesServiceInvokeRuleflowFunctionals(NdDeployRulesServiceConfig config)
    throws NdRomException
  {
    return checkRuleflowInvocation(config);
  }

  /**
   * Each of these checks loads the contents of one subtype and requires every entry point with an
   * invocation functional to name one of them; a service with no entry points gives false.
   */
  public boolean doesServiceInvokeRuleSets(NdDeployRulesServiceConfig config)
    throws NdRomException
  {
    return serviceInvokesEntityKind(config, RULESET_METAPHOR);
  }

  public boolean doesServiceInvokeDecTables(NdDeployRulesServiceConfig config)
    throws NdRomException
  {
    return serviceInvokesEntityKind(config, DECTABLE_METAPHOR);
  }

  public boolean doesServiceInvokeDecTrees(NdDeployRulesServiceConfig config)
    throws NdRomException
  {
    return serviceInvokesEntityKind(config, DECTREE_METAPHOR);
  }

  public boolean doesServiceInvokeScoreModels(NdDeployRulesServiceConfig config)
    throws NdRomException
  {
    return serviceInvokesEntityKind(config, SCOREMODEL_METAPHOR);
  }

  /**
   * Uses a schema type filter rather than the entity type and subtype filter used by the listing
   * methods; true when it yields at least one content.
   */
  public boolean projectHasRuleFlows()
    throws NdRomException
  {
    boolean result = false;

    NdPromSchemaTypeFilter issueFilter = new NdPromSchemaTypeFilter(32, (String)null);

    NdPromEntityContent[] flows = extractEntityContents(issueFilter);
    if ((flows != null) && (flows.length > 0))
      result = true;
    return result;
  }

  /**
   * Returns the base class itself when the subclass lists it as external, plus every non-system
   * class whose direct superclass has that exact name. Grandchildren are not included, and a name
   * defined in several BOMs appears once per definition. A null base class gives an empty array.
   */
  public String[] getAllExternalClasses(String baseClass)
  {
    String[] result = (String[])null;
    Vector resultCollector = new Vector(1);

    if (baseClass != null)
    {
      NdExternalClass[] classes = getNonSystemClasses();
      if (isExternalClass(baseClass))
      {
        resultCollector.addElement(baseClass);
      }
      for (int i = 0; i < classes.length; i++)
      {
        NdExternalClass superClass = classes[i].getSuperclass();
        if ((superClass != null) && (baseClass.equals(superClass.getName())))
        {
          resultCollector.addElement(classes[i].getName());
        }
      }
      result = new String[resultCollector.size()];
      resultCollector.copyInto(result);
      result = sortList(result);
    }
    else
    {
      result = new String[0];
    }
    return result;
  }

  /**
   * Interleaves each external class with its array form in input order, so ["Customer", "Order"]
   * gives ["Customer", "Customer[]", "Order", "Order[]"]; a null list gives an empty array.
   */
  public String[] getExternalClassesWithArrays()
  {
    String[] classNames = getExternalClasses();
    String[] result = new String[0];
    if (classNames != null)
    {
      result = new String[classNames.length * 2];
      for (int i = 0; i < classNames.length; i++)
      {
        result[(i * 2)] = classNames[i];
        result[(i * 2 + 1)] = (classNames[i] + "[]");
      }
    }

    return result;
  }

  /**
   * Calls getExternalClasses anew on each check and matches the name exactly, with case.
   */
  public boolean isExternalClass(String className)
  {
    boolean result = false;
    if (containsString(className, getExternalClasses()))
    {
      result = true;
    }
    return result;
  }

  /**
   * With no entry point given, the factory's first entry point is used. For setters, names run
   * arg0 to argN-1, with N taken from the initializer functional's argument types when there is
   * one and from the constructor argument types otherwise. Mapper and poster contexts get one name
   * per mapping class. Invoker contexts use the functional's own parameter names, so that
   * functional must resolve. Any other context class raises IllegalArgumentException.
   */
  public String[] extractParameterNames(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig eConfig, boolean isSetter)
    throws NdRomException, NdTemplateResolveException, NdTemplateException
  {
    String[] names = (String[])null;
    NdDeployRulesServiceClientContextFactory factory = svcConfig.getDeployRulesServiceClientContextFactory();
    if (eConfig == null)
    {
      eConfig = factory.getDeployRulesServiceEntryPointConfig(0);
    }
    if (isSetter)
    {
      NdSrlArgumentsObjectFactory objectFactory = eConfig.getSrlArgumentsObjectFactory();

      int length = 0;
      if (objectFactory.getSrlObjectInitializerFunctional() == null)
      {
        // With a constructor taking three argument types and no initializer, the names are arg0,
        // arg1 and arg2.
        length = objectFactory.getSrlConstructorArgumentType().length;
      }
      else
      {
        length = objectFactory.getSrlObjectInitializerFunctional().getSrlArgumentType().length;
      }
      names = new String[length];
      for (int i = 0; i < length; i++)
      {
        names[i] = (DEF_ARG_ROOT + i);
      }
    }
    else if ((factory.getJavaName().equals("com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext")) || (factory.getJavaName().equals("com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext")))
    {
      int length = eConfig.getSrlMappingClass().length;
      names = new String[length];
      for (int i = 0; i < length; i++)
      {
        names[i] = (DEF_ARG_ROOT + i);
      }
    }
    else if (factory.getJavaName().equals("com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
    {
      // The parameter names are generated from each parameter's name content in declaration order,
      // so they match the functional's own signature.
      NdPromSrlParameterContent[] parameters = lookupFunctionalForEntryPoint(eConfig).getSrlParameterContents();
      if (parameters != null)
      {
        names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++)
        {
          names[i] = parameters[i].getNameContent().generate();
        }
      }
      else {
        names = new String[0];
      }
    }
    else if (factory.getJavaName().equals("com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext"))
    {
      NdPromSrlParameterContent[] parameters = lookupFunctionalForEntryPoint(eConfig).getSrlParameterContents();
      if (parameters != null)
      {
        names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++)
        {
          names[i] = parameters[i].getNameContent().generate();
        }
      }
      else {
        names = new String[0];
      }
    }
    else
    {
      throw new IllegalArgumentException(NdStrings.formatOne("UnsupportedServiceClientContextFactoryClass", factory.getJavaName()));
    }

    return names;
  }

  /**
   * Delegates to the verifier, which was given this extractor at construction.
   */
  public NdDeployRulesServiceEntryPointConfig[] validateEntryPoints(NdDeployRulesServerConfig serverConfig)
    throws NdServerException
  {
    return projectVerifier.validateEntryPoints(serverConfig);
  }

  public void pruneInvalidEntryPoints(NdDeployRulesServerConfig serverConfig, NdDeployRulesServiceEntryPointConfig[] invalidPoints)
  {
    projectVerifier.pruneInvalidEntryPoints(serverConfig, invalidPoints);
  }

  public void correctInvalidEntryPointFunctionals(NdQDeployerModel model)
    throws NdServerException
  {
    projectVerifier.correctInvalidEntryPointFunctionals(model);
  }

  /**
   * Subclasses render an entry point's client, server and functional types for the target
   * language; isSetter carries the same meaning as in extractParameterNames.
   */
  public abstract String[] extractClientParameterTypes(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract Object extractServerNativeReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String extractServerReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String extractServerClientReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String extractFunctionalReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String extractFunctionalBoxedReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String extractServerBoxedReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String extractServerClientBoxedReturnType(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String[] extractParameterTypes(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String[] extractParameterBoxedTypes(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  public abstract String[] extractClientParameterBoxedTypes(NdDeployRulesServiceConfig svcConfig, NdDeployRulesServiceEntryPointConfig epConfig, boolean isSetter)
    throws NdServerException;

  /**
   * The list behind isExternalClass, getExternalClassesWithArrays and collectMethodSignatures; it
   * is fetched again on each check, so an implementation should be cheap to call.
   */
  public abstract String[] getExternalClasses();

  /**
   * Consulted by getNdExternalClass to accept classes whose implementation is not an advisor
   * internal class.
   */
  public abstract boolean isNdClassInstanceOfExternalType(NdExternalClass ndClass);

  /**
   * True when any group content belongs to an item stored as an instance whose template has the
   * subtype checked below; the scan stops at the first hit. Every content the filter yields must
   * be group content, and instances without a template are passed over.
   */
  public boolean projectHasPmmlExecutorGroups()
    throws NdRomException, NdTemplateException
  {
    boolean result = false;

    NdPromSchemaTypeFilter issueFilter = new NdPromSchemaTypeFilter(24, (String)null);

    NdPromEntityContent[] groups = extractEntityContents(issueFilter);
    if ((groups != null) && (groups.length > 0))
    {
      for (int index = 0; index < groups.length; index++)
      {
        NdPromItem containingItem = ((NdPromGroupContent)groups[index]).getContainingItem();
        if ((containingItem.getItemStorageContent() instanceof NdPromInstance))
        {
          NdPromTemplate template = (NdPromTemplate)((NdPromInstance)containingItem.getItemStorageContent()).getTemplate();
          if ((template != null) && (template.getSubType() == 59))
          {
            result = true;
            break;
          }

        }

      }

    }

    return result;
  }
}
