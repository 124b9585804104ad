/*
 * Holds the settings of a rule-service report as string attributes in the base definition's store.
 * Each typed getter and setter converts between its Java type and a string under one of the key
 * constants, with Boolean flags kept as "true", "false" or null. The public constructor fills a
 * fixed set of flag defaults through initDefaults, while the protected constructor wraps a
 * delegate and writes nothing, leaving values to the delegate. createCopy builds a fresh defaulted
 * instance, sets its name and then runs copyFrom, so copyFrom's coverage decides which values
 * carry over beyond the defaults. accept hands the definition to a visitor.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.server.deploygen.definitions.defaults.NdConfigDefaultsContext;

public class NdRuleServiceReportDefinition extends NdConfigDefinition {

    /**
     * Parsed with Boolean.valueOf in initDefaults, so they yield Boolean.TRUE and Boolean.FALSE,
     * which the setters then turn back into the same strings.
     */
    private static final String TRUE_STRING = "true";
    private static final String FALSE_STRING = "false";

    /**
     * Attribute keys passed to get, set and getBoolean; the string literal, not the constant's
     * name, is what is stored and looked up, so changing a literal stops reads from finding values
     * already stored under the old key.
     */
    public static final String DESCRIPTION = "description";
    public static final String REPORT_TITILE = "reportTitle";
    public static final String ENABLE_CROSS_REFRENCE_REPORT = "enableCrossRefReport";
    public static final String INCLUDE_FIXED_SRL_ENTITIES = "includeFixedSrlEntities";
    public static final String INCLUDE_DECISION_GRAPH = "includeDecisionGraph";
    public static final String INCLUDE_DECISION_TREE = "includeDecisionTree";
    public static final String INCLUDE_JS_DECISION_TREE = "includeJSDecisionTree";
    public static final String INCLUDE_DECISION_TABLE = "includeDecisionTable";

    /**
     * Keys for the SRL variant of each decision artifact, kept apart from the plain include flags
     * above; initDefaults turns on only the JS decision tree one.
     */
    public static final String INCLUDE_DECISION_GRAPH_SRL = "includeDecisionGraphSrl";
    public static final String INCLUDE_DECISION_TREE_SRL = "includeDecisionTreeSrl";
    public static final String INCLUDE_JS_DECISION_TREE_SRL = "includeJSDecisionTreeSrl";
    public static final String INCLUDE_DECISION_TABLE_SRL = "includeDecisionTableSrl";

    /**
     * Keys for the image variant of each decision artifact; initDefaults enables the graph and
     * table images and disables the tree and JS tree images.
     */
    public static final String INCLUDE_DECISION_GRAPH_IMAGE = "includeDecisionGraphImage";
    public static final String INCLUDE_DECISION_TREE_IMAGE = "includeDecisionTreeImage";
    public static final String INCLUDE_JS_DECISION_TREE_IMAGE = "includeJSDecisionTreeImage";
    public static final String INCLUDE_DECISION_TABLE_IMAGE = "includeDecitionTableImage";

    /**
     * Keys for the remaining entity kinds, with SRL or image companions for event rules,
     * functions, rule flows, rule sets and score models.
     */
    public static final String INCLUDE_ENUMERATION = "includeEnumeration";
    public static final String INCLUDE_SRL_CLASS = "includeSrlClass";
    public static final String INCLUDE_PATTERN = "includePattern";
    public static final String INCLUDE_SRL_OBJECT = "includeSrlObject";
    public static final String INCLUDE_VARIABLE = "includeVariable";
    public static final String INCLUDE_REASON_CODE_LIST = "includeReasonCodeList";
    public static final String INCLUDE_EVENT_RULE = "includeEventRule";
    public static final String INCLUDE_FUNCTION = "includeFunction";
    public static final String INCLUDE_RULE_FLOW = "includeRuleFlow";
    public static final String INCLUDE_EVENT_RULE_SRL = "includeEventRuleSrl";
    public static final String INCLUDE_FUNCTION_SRL = "includeFunctionSrl";
    public static final String INCLUDE_RULE_FLOW_SRL = "includeRuleFlowSrl";
    public static final String INCLUDE_RULE_FLOW_IMAGE = "includeRuleFlowImage";
    public static final String INCLUDE_RULE_SET = "includeRuleSet";
    public static final String INCLUDE_SCORE_MODEL = "includeScoreModel";
    public static final String INCLUDE_SCORE_MODEL_IMAGE = "includeScoreModelImage";
    public static final String INCLUDE_SCORE_MODEL_SRL = "includeScoreModelSrl";
    public static final String INCLUDE_RULE_SET_SRL = "includeRuleSetSrl";

    /**
     * Broader include flags for decision entities and object model entities, both enabled by
     * initDefaults.
     */
    public static final String INCLUDE_DECISION_ENTITIES = "includeDecisionEntities";
    public static final String INCLUDE_OBJECT_MODEL_ENTITIES = "includeObjectModelEntities";

    /**
     * Kept as one plain string; nothing in this class splits or checks it.
     */
    public static final String EXCLUDED_LOCATIONS = "excludedLocations";

    /**
     * Only this constructor applies initDefaults, so standalone instances start with the report
     * flags set as listed there.
     */
    public NdRuleServiceReportDefinition() {
        initDefaults();
    }

    /**
     * Wraps a delegate that holds the values; the constructor defaults are not written into it.
     */
    protected NdRuleServiceReportDefinition(NdRuleServiceReportDefinition delegate) {
        super(null, delegate);
    }

    /**
     * Writes the cross-reference flag and every include flag except fixed SRL entities and rule
     * flow SRL; description, report title, excludedLocations and name are also left unwritten.
     * Most flags become true; false goes to cross-reference, to the decision tree and JS decision
     * tree images, and to the SRL of decision graph, decision tree, decision table and score
     * model.
     */
    private void initDefaults() {
        // Boolean.valueOf("false") gives Boolean.FALSE, which setEnableCrossReferenceReport stores
        // as the string "false".
        setEnableCrossReferenceReport(Boolean.valueOf(FALSE_STRING));
        setIncludeDecisionEntities(Boolean.valueOf(TRUE_STRING));
        setIncludeObjectModelEntities(Boolean.valueOf(TRUE_STRING));
        setIncludeDecisionGraph(Boolean.valueOf(TRUE_STRING));
        setIncludeDecisionTable(Boolean.valueOf(TRUE_STRING));
        setIncludeDecisionTree(Boolean.valueOf(TRUE_STRING));
        setIncludeJSDecisionTree(Boolean.valueOf(TRUE_STRING));
        setIncludeEventRule(Boolean.valueOf(TRUE_STRING));
        setIncludeEventRuleSrl(Boolean.valueOf(TRUE_STRING));

        setIncludeDecisionTableImage(Boolean.valueOf(TRUE_STRING));
        setIncludeDecisionGraphImage(Boolean.valueOf(TRUE_STRING));
        setIncludeDecisionTreeImage(Boolean.valueOf(FALSE_STRING));
        setIncludeJSDecisionTreeImage(Boolean.valueOf(FALSE_STRING));

        setIncludeScoreModelImage(Boolean.valueOf(TRUE_STRING));
        setIncludeScoreModelSrl(Boolean.valueOf(FALSE_STRING));
        setIncludeScoreModel(Boolean.valueOf(TRUE_STRING));

        setIncludeFunctionSrl(Boolean.valueOf(TRUE_STRING));
        setIncludeRulesetSrl(Boolean.valueOf(TRUE_STRING));
        setIncludeRuleset(Boolean.valueOf(TRUE_STRING));

        setIncludeRuleFlowImage(Boolean.valueOf(TRUE_STRING));
        setIncludeRuleFlow(Boolean.valueOf(TRUE_STRING));

        setIncludeFunction(Boolean.valueOf(TRUE_STRING));
        setIncludeEnumeration(Boolean.valueOf(TRUE_STRING));
        setIncludePattern(Boolean.valueOf(TRUE_STRING));
        setIncludeVariable(Boolean.valueOf(TRUE_STRING));
        setIncludeReasonCodeList(Boolean.valueOf(TRUE_STRING));
        setIncludeSrlClass(Boolean.valueOf(TRUE_STRING));
        setIncludeSrlObject(Boolean.valueOf(TRUE_STRING));

        setIncludeDecisionGraphSrl(Boolean.valueOf(FALSE_STRING));
        setIncludeDecisionTreeSrl(Boolean.valueOf(FALSE_STRING));
        setIncludeJSDecisionTreeSrl(Boolean.valueOf(TRUE_STRING));
        setIncludeDecisionTableSrl(Boolean.valueOf(FALSE_STRING));
        setIncludeScoreModelSrl(Boolean.valueOf(FALSE_STRING));

    }

    /**
     * Runs the base copy first and casts afterwards, so a source of another definition type throws
     * ClassCastException only after the base copy has already changed this instance. Beyond the
     * base copy it sets exactly four attributes: description, report title, fixed SRL entities and
     * cross-reference, with null values copied as null. The include flags and excludedLocations
     * are not copied here.
     */
    @Override
    public void copyFrom(NdConfigDefinition source)
            throws NdConfigurationException {
        super.copyFrom(source);

        NdRuleServiceReportDefinition param = (NdRuleServiceReportDefinition) source;
        setDescription(param.getDescription());
        setReportTitle(param.getReportTitle());
        setIncludeFixedSrlEntities(param.getIncludeFixedSrlEntities());
        setEnableCrossReferenceReport(param.getEnableCrossReferenceReport());
    }

    /**
     * The new instance runs initDefaults in its constructor, then gets the name, then copyFrom
     * overwrites what it covers; any attribute written by neither keeps its initDefaults value
     * rather than this instance's. Example: if this instance has includeDecisionTreeSrl true and
     * copyFrom leaves that key alone, the copy reads false.
     */
    @Override
    public NdConfigDefinition createCopy() throws NdConfigurationException {
        NdRuleServiceReportDefinition result = new NdRuleServiceReportDefinition();

        result.setName(getName());
        result.copyFrom(this);

        return result;
    }

    /**
     * The context is not read and this instance's values are not used; the result is a fresh
     * instance carrying only the constructor defaults. The subclass with defaults overrides this
     * to return itself.
     */
    public NdRuleServiceReportDefinition createWithDefaults(NdConfigDefaultsContext context) {

        return new NdRuleServiceReportDefinition();
    }

    /**
     * Stored under the literal key "name", which no constant in this class declares.
     */
    public void setName(String value) {
        set("name", value);
    }

    @Override
    public String getName() {
        return get("name");
    }

    /**
     * Fixed for every instance of this class and its subclass; it does not depend on any
     * attribute.
     */
    @Override
    public int getPromSubType() {
        return 52;
    }

    /**
     * Description and report title are plain string attributes, read and written as given with no
     * conversion.
     */
    public String getDescription() {
        return get(DESCRIPTION);
    }

    public void setDescription(String value) {
        set(DESCRIPTION, value);
    }

    public String getReportTitle() {
        return get(REPORT_TITILE);
    }

    public void setReportTitle(String value) {
        set(REPORT_TITILE, value);
    }

    /**
     * getBoolean reads the stored string for the key; when writes come through the setters here,
     * the stored value is only ever "true", "false" or null.
     */
    public Boolean getEnableCrossReferenceReport() {
        return getBoolean(ENABLE_CROSS_REFRENCE_REPORT);
    }

    /**
     * Boolean.TRUE is stored as "true", Boolean.FALSE as "false", and null is passed on as null
     * rather than turned into a string; every Boolean setter below repeats this pattern with its
     * own key.
     */
    public void setEnableCrossReferenceReport(Boolean value) {
        set(ENABLE_CROSS_REFRENCE_REPORT, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeFixedSrlEntities() {
        return getBoolean(INCLUDE_FIXED_SRL_ENTITIES);
    }

    public void setIncludeFixedSrlEntities(Boolean value) {
        set(INCLUDE_FIXED_SRL_ENTITIES, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeDecisionEntities() {
        return getBoolean(INCLUDE_DECISION_ENTITIES);
    }

    public void setIncludeDecisionEntities(Boolean value) {
        set(INCLUDE_DECISION_ENTITIES, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeObjectModelEntities() {
        return getBoolean(INCLUDE_OBJECT_MODEL_ENTITIES);
    }

    public void setIncludeObjectModelEntities(Boolean value) {
        set(INCLUDE_OBJECT_MODEL_ENTITIES, value == null ? null : value
                .toString());
    }

    /**
     * Getters and setters for the same key are not kept next to each other in this class, so find
     * each pair by its key constant.
     */
    public Boolean getIncludeDecisionGraphSrl() {
        return getBoolean(INCLUDE_DECISION_GRAPH_SRL);
    }

    public void setIncludeDecisionGraphSrl(Boolean value) {
        set(INCLUDE_DECISION_GRAPH_SRL, value == null ? null : value
                .toString());
    }

    public void setIncludeDecisionTreeSrl(Boolean value) {
        set(INCLUDE_DECISION_TREE_SRL, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeDecisionTreeSrl() {
        return getBoolean(INCLUDE_DECISION_TREE_SRL);
    }

    public void setIncludeJSDecisionTreeSrl(Boolean value) {
        set(INCLUDE_JS_DECISION_TREE_SRL, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeJSDecisionTreeSrl() {
        return getBoolean(INCLUDE_JS_DECISION_TREE_SRL);
    }

    public Boolean getIncludeDecisionTableSrl() {
        return getBoolean(INCLUDE_DECISION_TABLE_SRL);
    }

    public void setIncludeDecisionTableSrl(Boolean value) {
        set(INCLUDE_DECISION_TABLE_SRL, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeDecisionGraph() {
        return getBoolean(INCLUDE_DECISION_GRAPH);
    }

    public void setIncludeDecisionGraph(Boolean value) {
        set(INCLUDE_DECISION_GRAPH, value == null ? null : value
                .toString());
    }

    public Boolean getIncludeDecisionTable() {
        return getBoolean(INCLUDE_DECISION_TABLE);
    }

    public Boolean getIncludeDecisionTree() {
        return getBoolean(INCLUDE_DECISION_TREE);
    }

    public Boolean getIncludeJSDecisionTree() {
        return getBoolean(INCLUDE_JS_DECISION_TREE);
    }

    public void setIncludeDecisionTable(Boolean value) {
        set(INCLUDE_DECISION_TABLE, value == null ? null : value
                .toString());
    }

    public void setIncludeDecisionTree(Boolean value) {
        set(INCLUDE_DECISION_TREE, value == null ? null : value
                .toString());
    }

    public void setIncludeJSDecisionTree(Boolean value) {
        set(INCLUDE_JS_DECISION_TREE, value == null ? null : value
                .toString());
    }

    /**
     * Getters for the rule flow, function, rule set, score model and decision image flags; their
     * setters come further down, each with the same null-preserving conversion.
     */
    public Boolean getIncludeRuleFlowImage() {
        return getBoolean(INCLUDE_RULE_FLOW_IMAGE);
    }

    public Boolean getIncludeRuleFlowSrl() {
        return getBoolean(INCLUDE_RULE_FLOW_SRL);
    }

    public Boolean getIncludeRuleFlow() {
        return getBoolean(INCLUDE_RULE_FLOW);
    }

    public Boolean getIncludeFunction() {
        return getBoolean(INCLUDE_FUNCTION);
    }

    public Boolean getIncludeFunctionSrl() {
        return getBoolean(INCLUDE_FUNCTION_SRL);
    }

    public Boolean getIncludeRulesetSrl() {
        return getBoolean(INCLUDE_RULE_SET_SRL);
    }

    public Boolean getIncludeRuleset() {
        return getBoolean(INCLUDE_RULE_SET);
    }

    public Boolean getIncludeScoreModel() {
        return getBoolean(INCLUDE_SCORE_MODEL);
    }

    public Boolean getIncludeScoreModelSrl() {
        return getBoolean(INCLUDE_SCORE_MODEL_SRL);
    }

    public Boolean getIncludeScoreModelImage() {
        return getBoolean(INCLUDE_SCORE_MODEL_IMAGE);
    }

    public Boolean getIncludeDecisionGraphImage() {
        return getBoolean(INCLUDE_DECISION_GRAPH_IMAGE);
    }

    public Boolean getIncludeDecisionTableImage() {
        return getBoolean(INCLUDE_DECISION_TABLE_IMAGE);
    }

    public Boolean getIncludeDecisionTreeImage() {
        return getBoolean(INCLUDE_DECISION_TREE_IMAGE);
    }

    public Boolean getIncludeJSDecisionTreeImage() {
        return getBoolean(INCLUDE_JS_DECISION_TREE_IMAGE);
    }

    public Boolean getIncludeEventRuleSrl() {
        return getBoolean(INCLUDE_EVENT_RULE_SRL);
    }

    public Boolean getIncludeEventRule() {
        return getBoolean(INCLUDE_EVENT_RULE);
    }

    /**
     * Event rule and event rule SRL are both enabled by initDefaults.
     */
    public void setIncludeEventRule(Boolean value) {
        set(INCLUDE_EVENT_RULE, value == null ? null : value.toString());
    }

    public void setIncludeEventRuleSrl(Boolean value) {
        set(INCLUDE_EVENT_RULE_SRL, value == null ? null : value.toString());
    }

    public void setIncludeDecisionTreeImage(Boolean value) {
        set(INCLUDE_DECISION_TREE_IMAGE, value == null ? null : value
                .toString());
    }

    public void setIncludeJSDecisionTreeImage(Boolean value) {
        set(INCLUDE_JS_DECISION_TREE_IMAGE, value == null ? null : value
                .toString());
    }

    public void setIncludeDecisionTableImage(Boolean value) {
        set(INCLUDE_DECISION_TABLE_IMAGE, value == null ? null
                : value.toString());
    }

    public void setIncludeDecisionGraphImage(Boolean value) {
        set(INCLUDE_DECISION_GRAPH_IMAGE, value == null ? null
                : value.toString());
    }

    public void setIncludeScoreModelImage(Boolean value) {
        set(INCLUDE_SCORE_MODEL_IMAGE, value == null ? null : value.toString());
    }

    public void setIncludeScoreModelSrl(Boolean value) {
        set(INCLUDE_SCORE_MODEL_SRL, value == null ? null : value.toString());
    }

    public void setIncludeScoreModel(Boolean value) {
        set(INCLUDE_SCORE_MODEL, value == null ? null : value.toString());
    }

    public void setIncludeFunctionSrl(Boolean value) {
        set(INCLUDE_FUNCTION_SRL, value == null ? null : value.toString());
    }

    public void setIncludeRulesetSrl(Boolean value) {
        set(INCLUDE_RULE_SET_SRL, value == null ? null : value.toString());
    }

    public void setIncludeRuleset(Boolean value) {
        set(INCLUDE_RULE_SET, value == null ? null : value.toString());
    }

    public void setIncludeRuleFlowImage(Boolean value) {
        set(INCLUDE_RULE_FLOW_IMAGE, value == null ? null : value.toString());
    }

    /**
     * initDefaults never calls this setter, so a new instance reads rule flow SRL as whatever
     * getBoolean returns for a key that was never written.
     */
    public void setIncludeRuleFlowSrl(Boolean value) {
        set(INCLUDE_RULE_FLOW_SRL, value == null ? null : value.toString());
    }

    public void setIncludeRuleFlow(Boolean value) {
        set(INCLUDE_RULE_FLOW, value == null ? null : value.toString());
    }

    public void setIncludeFunction(Boolean value) {
        set(INCLUDE_FUNCTION, value == null ? null : value.toString());
    }

    public void setIncludeEnumeration(Boolean value) {
        set(INCLUDE_ENUMERATION, value == null ? null : value.toString());
    }

    public void setIncludePattern(Boolean value) {
        set(INCLUDE_PATTERN, value == null ? null : value.toString());
    }

    public void setIncludeVariable(Boolean value) {
        set(INCLUDE_VARIABLE, value == null ? null : value.toString());
    }

    public void setIncludeReasonCodeList(Boolean value) {
        set(INCLUDE_REASON_CODE_LIST, value == null ? null : value.toString());
    }

    public void setIncludeSrlClass(Boolean value) {
        set(INCLUDE_SRL_CLASS, value == null ? null : value.toString());
    }

    public void setIncludeSrlObject(Boolean value) {
        set(INCLUDE_SRL_OBJECT, value == null ? null : value.toString());
    }

    /**
     * Getters for the entity-kind flags, all of which initDefaults enables; each returns the
     * stored flag through getBoolean.
     */
    public Boolean getIncludeSrlObject() {
        return getBoolean(INCLUDE_SRL_OBJECT);
    }

    public Boolean getIncludeSrlClass() {
        return getBoolean(INCLUDE_SRL_CLASS);
    }

    public Boolean getIncludeVariable() {
        return getBoolean(INCLUDE_VARIABLE);
    }

    public Boolean getIncludeReasonCodeList() {
        return getBoolean(INCLUDE_REASON_CODE_LIST);
    }

    public Boolean getIncludePattern() {
        return getBoolean(INCLUDE_PATTERN);
    }

    public Boolean getIncludeEnumeration() {
        return getBoolean(INCLUDE_ENUMERATION);
    }

    /**
     * Stored and returned exactly as given; any structure inside the string is left to the code
     * that reads it.
     */
    public void setExcludedLocations(String value) {
        set(EXCLUDED_LOCATIONS, value);
    }

    public String getExcludedLocations() {
        return get(EXCLUDED_LOCATIONS);
    }

    /**
     * Double dispatch: the call picks the visit overload for NdRuleServiceReportDefinition, and
     * because the subclass with defaults does not override accept, wrapper instances reach the
     * same overload.
     */
    public void accept(NdConfigDefinitionVisitor visitor) {
        visitor.visit(this);
    }

}
