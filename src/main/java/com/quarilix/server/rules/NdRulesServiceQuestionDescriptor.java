package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.NdType;

import java.io.Serializable;

/**
 * NdRulesServiceQuestionDescriptor is used to describe to client-side components the form and properties of a Rules question that was asked by a Rules agent
 * through a service session.<br>
 */
public class NdRulesServiceQuestionDescriptor implements Serializable {
    /**
     * META_TYPE_PRIMITIVE identifies this type of rules question as asking for a primitive type such as a string, number, date, boolean, etc.<br>
     */
    static public final String META_TYPE_PRIMITIVE = "primitive";

    /**
     * META_TYPE_CLASS identifies this type of rules question as asking for a Rules (or Java) class value, which is a Rules object.<br>
     */
    static public final String META_TYPE_CLASS = "class";

    /**
     * META_TYPE_ENUMERATION identifies this type of rules question as asking for one of a set of choices associated with an enumerated type.<br>
     */
    static public final String META_TYPE_ENUMERATION = "enumeration";

    private String prompt;
    /**
     * This field is transient, so after deserialization it is null. The name, class name and ID
     * string taken from it are still kept.
     */
    private transient NdObject rulesServiceObject;
    private String rulesServiceObjectName;
    private String rulesClassName;
    private String rulesServiceObjectIDStr;
    private String rulesPropertyName;
    private String expectedAnswerType;
    private String expectedAnswerMetaType;

    /**
     * The checks run in this order, so a type that is both enumerated and primitive is classed as
     * an enumeration. If no check matches, expectedAnswerMetaType keeps its current value, which
     * is null for a new descriptor.
     */
    private void determineMetaType(NdType expectedAnswerTypeObj) {
        if (expectedAnswerTypeObj.isEnumerated()) {
            expectedAnswerMetaType = META_TYPE_ENUMERATION;
        }
        else if (expectedAnswerTypeObj.isPrimitive()) {
            expectedAnswerMetaType = META_TYPE_PRIMITIVE;
        }
        else if (expectedAnswerTypeObj instanceof NdClass) {
            expectedAnswerMetaType = META_TYPE_CLASS;
        }
    }

    /**
     * NdRulesServiceQuestionDescriptor creates a question descriptor of a question posed by a Rules agent serviced by a service session.
     *
     * @param prompt the prompt that would normally be output when asking the user for input
     * @param rulesServiceObject the container object which contains the property that is the subject of the question
     * @param rulesPropertyName the name of the property we need to set
     */
    protected NdRulesServiceQuestionDescriptor(String prompt, NdObject rulesServiceObject, String rulesPropertyName) {
        this.prompt = prompt;
        // The setter also copies the object's name, class name and ID string. Those copies are
        // what a serialized descriptor still carries.
        setRulesServiceObject(rulesServiceObject);
        this.rulesPropertyName = rulesPropertyName;
        // With no object there is no property to look up, so the answer type and meta type both
        // stay null.
        if (rulesServiceObject != null) {
            NdType expectedAnswerTypeObj = rulesServiceObject.getNdClass().lookupProperty(rulesPropertyName).getType();
            this.expectedAnswerType = expectedAnswerTypeObj.getName();
            determineMetaType(expectedAnswerTypeObj);
        }
    }

    /**
     * NdRulesServiceQuestionDescriptor creates a question descriptor of a question posed by a Rules agent serviced by a service session.
     *
     * @param rulesServiceObject the container object which contains the property that is the subject of the question
     * @param rulesPropertyName the name of the property we need to set
     */
    protected NdRulesServiceQuestionDescriptor(NdObject rulesServiceObject, String rulesPropertyName) {
        // The prompt is left null for this form.
        this(null, rulesServiceObject, rulesPropertyName);
    }

    /**
     * NdRulesServiceQuestionDescriptor creates a question descriptor of a question posed by a Rules agent serviced by a service session. This constructor
     * is used for constructing questions to ask for a simple value that is not a part of a property setter requirement.
     *
     * @param prompt the prompt that would normally be output when asking the user for input
     * @param expectedAnswerTypeObj a descriptor of the type of the value to be entered
     */
    protected NdRulesServiceQuestionDescriptor(String prompt, NdType expectedAnswerTypeObj) {
        // This form is for a standalone value. With no object name and no property name,
        // isRulesObjectPropertyQuestion returns false. expectedAnswerTypeObj must not be null,
        // because its name is read directly.
        this.prompt = prompt;
        this.rulesServiceObject = null;
        this.rulesPropertyName = null;
        this.expectedAnswerType = expectedAnswerTypeObj.getName();
        determineMetaType(expectedAnswerTypeObj);
    }

    /**
     * Gets the prompt given at question creation time.
     * @return the prompt that might normally be used when asking a question
     */
    public String getPrompt() {
        return prompt;
    }

    /**
     * Gets the Rules Server rules object that is part of the service session and has the setter property for which the
     * question relates.
     * @return the rules object for which the question is a setter question
     */
    public NdObject getRulesServiceObject() {
        return rulesServiceObject;
    }

    /**
     * Sets the Rules Server rules object that is part of the service session and has the setter property for which the
     * question relates.
     * @param rulesServiceObject the rules object for which the question is a setter question
     */
    void setRulesServiceObject(NdObject rulesServiceObject) {
        // The live object is kept, and its identifying strings are copied so they are still
        // available when the transient object is not.
        this.rulesServiceObject = rulesServiceObject;
        if (rulesServiceObject != null) {
            this.rulesServiceObjectName = rulesServiceObject.getName();
            this.rulesClassName = rulesServiceObject.getNdClass().getName();
            this.rulesServiceObjectIDStr = NdScriptContext.uniqueIDToString(rulesServiceObject.getUniqueID());
        }
        else {
            // A null object clears the name, the class name and the ID string.
            this.rulesServiceObjectName = null;
            this.rulesClassName = null;
            this.rulesServiceObjectIDStr = null;
        }
    }

    /**
     * Gets the rules object unique ID of the object corresponding to what getRulesServiceObject would return except in string form.<br>
     * @return the rules object unique ID in a string form
     */
    public String getRulesServiceObjectIDStr() {
        return rulesServiceObjectIDStr;
    }

    /**
     * Gets the name of the object identified by getRulesServiceObject.<br>
     * @return the name of the Rules object identified by getRulesServiceObject
     */
    public String getRulesServiceObjectName() {
        return rulesServiceObjectName;
    }

    /**
     * Gets the name of the class of the Rules object identified by getRulesServiceObject.<br>
     * @return the name of the class of the Rules object identified by getRulesServiceObject
     */
    public String getRulesClassName() {
        return rulesClassName;
    }

    /**
     * Gets the name of the property of the Rules object identified by getRulesServiceObject.<br>
     * @return the name of the property of the Rules object identified by getRulesServiceObject
     */
    public String getRulesPropertyName() {
        return rulesPropertyName;
    }

    /**
     * Gets the name of the type of the answer that is acceptable to return back as the answer to this question.
     * @return the name of the type of the answer that is being asked (such as "integer", "float", "Account", etc.)
     */
    public String getExpectedAnswerType() {
        return expectedAnswerType;
    }

    /**
     * Gets the general kind of the type of the answer that is acceptable to return back as the answer to this question,
     * one of the constants META_TYPE_ENUMERATION, META_TYPE_CLASS or META_TYPE_PRIMITIVE.
     * @return the metadata name of the type of the answer that is being asked in a very general form (such as "enumeration", "class", or "primitive")
     */
    public String getExpectedAnswerMetaType() {
        return expectedAnswerMetaType;
    }

    /**
     * Maps a meta type to the key of its localized description: "META_TYPE_PRIMITIVE", "META_TYPE_CLASS",
     * "META_TYPE_ENUMERATION", or "META_TYPE_UNKNOWN" for any other value.<br>
     * @return the unlocalized format for the given meta type
     * @param metaType the metatype of the property that we need to return a string format for
     */
    static public String getUnlocalizedExpectedAnswerMetaTypeString(String metaType) {
        // This returns resource keys, not display text. Any value that matches no constant, null
        // included, maps to META_TYPE_UNKNOWN, because equals is called on the constant.
        String unlocalizedExpectedAnswerMetaTypeString;

        if (META_TYPE_PRIMITIVE.equals(metaType)) {
            unlocalizedExpectedAnswerMetaTypeString = "META_TYPE_PRIMITIVE";
        }
        else if (META_TYPE_CLASS.equals(metaType)) {
            unlocalizedExpectedAnswerMetaTypeString = "META_TYPE_CLASS";
        }
        else if (META_TYPE_ENUMERATION.equals(metaType)) {
            unlocalizedExpectedAnswerMetaTypeString = "META_TYPE_ENUMERATION";
        }
        else {
            unlocalizedExpectedAnswerMetaTypeString = "META_TYPE_UNKNOWN";
        }

        return unlocalizedExpectedAnswerMetaTypeString;
    }

    /**
     * Gets the unlocalized format for the meta type of the answer that is being asked.<br>
     * @return the unlocalized format for the type of the answer that is being asked
     */
    public String getUnlocalizedExpectedAnswerMetaTypeString() {
        // This gives META_TYPE_UNKNOWN when no meta type was determined.
        return getUnlocalizedExpectedAnswerMetaTypeString(getExpectedAnswerMetaType());
    }

    /**
     * Determines if the getRulesServiceObject and getRulesPropertyName related fields contain valid values. If true, then the question in its simplest form is for
     * a rules object as identified by getRulesServiceObject, with the expectation that the answer will be used to set the property identified by getRulesPropertyName.
     * @return true if this question is a normal property setter question for a Rules Server rules object
     */
    public boolean isRulesObjectPropertyQuestion() {
        // This tests the copied object name rather than the transient object, so the answer is the
        // same after deserialization.
        boolean ret = (rulesServiceObjectName != null) && (rulesPropertyName != null);

        return ret;
    }
}
