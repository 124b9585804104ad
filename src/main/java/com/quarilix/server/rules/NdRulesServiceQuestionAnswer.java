/*
 * Stores a rules service answer and swaps values that cannot travel by value for string references
 * while it is serialized. writeAnswerValue replaces an NdObject with its unique id and an
 * NdEnumerationItem with its agent unique id; both stream directions go through NdDotNETLib
 * helpers. After a round trip, getValue refuses such references, while getValueInContext resolves
 * them against a script context.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdEnumerationItem;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServiceQuestionAnswer;
import com.quarilix.util.NdIdentifiableObject;
import com.quarilix.util.NdUniqueID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
  * An implementation of NdServiceQuestionAnswer that can be used with Rules
  * services.
  */
public class NdRulesServiceQuestionAnswer extends NdServiceQuestionAnswer
{
    /**
     * Base of the two references; holds only the string written in place of the live object.
     */
    private static class SerializedValue implements Serializable
    {
        private String value;
        protected SerializedValue(String value)
        {
            this.value = value;
        }
        public String getValue2()
        {
            return value;
        }
    }

    /**
     * Converts the object's unique ID to text when built and parses it back on demand, both
     * through NdScriptContext.
     */
    private static class IdentifiableObjectRef extends SerializedValue
    {
        protected IdentifiableObjectRef(NdIdentifiableObject obj)
        {
            super(NdScriptContext.uniqueIDToString(obj.getUniqueID()));
        }
        public NdUniqueID getUniqueId()
        {
            return NdScriptContext.stringToUniqueID(getValue2());
        }
    }

    /**
     * Keeps the item's agent unique id string, resolved later through the context's agent.
     */
    private static class EnumerationItemRef extends SerializedValue
    {
        protected EnumerationItemRef(NdEnumerationItem object)
        {
            super(object.getAgentUniqueID());
        }

        public String getAgentUniqueId()
        {
            return getValue2();
        }
    }

    @Override
    protected Object readAnswerValue(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        return NdDotNETLib.readObjectHelper(stream);
    }

    @Override
    protected void writeAnswerValue(ObjectOutputStream stream, Object value) throws IOException
    {
        Object out = value;
        // NdObject is tested first, so a value matching both types is sent as an identifiable
        // object reference; every other value is written unchanged.
        if (value instanceof NdObject)
            out = new IdentifiableObjectRef((NdObject)value);
        else if (value instanceof NdEnumerationItem)
            out = new EnumerationItemRef((NdEnumerationItem)value);

        NdDotNETLib.writeObjectHelper(stream, out);
    }

    public NdRulesServiceQuestionAnswer(Object value, String questionId)
    {
        super(value, questionId);
    }

    @Override
    public Object getValue()
    {
        // A reference here means the answer went through serialization; without a context it
        // cannot be turned back into its object.
        Object value = super.getValue();
        if (value instanceof SerializedValue)
            // This is a serialized value that could not be converted back into an object (an NdObject
            // or NdEnumerationItem).
            throw new IllegalStateException(NdStrings.getString("AnswerForQuestionLostDueToSerialization"));
        else
            return value;
    }

    /**
     * Return the value of the answer in the context of a script context.  This is used in rulesets needing the answer after
     * serialization.  The object identified by the serialized answer will be returned.
     */
    public Object getValueInContext(NdScriptContext context) throws NdServerException
    {
        Object value = super.getValue();
        if (value instanceof SerializedValue)
        {
            // NdObject references are looked up by unique ID in the context and enumeration
            // references by agent unique id through the context's agent; any other SerializedValue
            // becomes null.
            if (value instanceof IdentifiableObjectRef)
                value = context.getIdentifiableObject(((IdentifiableObjectRef)value).getUniqueId());
            else if (value instanceof EnumerationItemRef)
                value = context.getAgent().getItemFromAgentUniqueID(((EnumerationItemRef)value).getAgentUniqueId());
            else
                value = null;

            // A failed lookup and an unknown reference type both end here, reported with the
            // context name; values that are not references, including null, are returned as they
            // are.
            if (value == null)
                throw new NdServerException(NdStrings.formatOne("CannotFindObjectForAnswerInContext", context.getName()));
        }

        return value;
    }
}
