/* Stand-in for the rule engine (not rebuilt here): the prompting and printing built-ins of a script context, served by its session services. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdValueException;

import java.util.Vector;

public class BuiltInsExecutionSupport
{
    private final NdScriptContext context;

    BuiltInsExecutionSupport(NdScriptContext context) { this.context = context; }

    /** Asks the session services for a value; without any, the value is unavailable. */
    public Object prompt(String message, NdType type, Vector choices) throws NdValueException
    {
        SessionServices services = context.getSessionServices();
        if (services == null)
            throw NdValueException.UNAVAILABLE;
        return services.promptValue(message, type, choices);
    }

    /** Prints through the session services, or to standard output without any. */
    public void print(String message)
    {
        SessionServices services = context.getSessionServices();
        if (services == null)
            System.out.println(message);
        else
            services.print(message);
    }

    private static <T> T as(Object answer, Class<T> c) throws NdValueException
    {
        if (answer instanceof NdValueException)
            throw (NdValueException) answer;
        if (!c.isInstance(answer))
            throw new IllegalArgumentException("answer " + answer + " is not a " + c.getSimpleName());
        return c.cast(answer);
    }

    public boolean toBooleanValue(Object answer) throws NdValueException { return as(answer, Boolean.class); }

    public String toStringValue(Object answer) throws NdValueException { return as(answer, String.class); }

    public long toIntegerValue(Object answer) throws NdValueException { return as(answer, Number.class).longValue(); }

    public double toRealValue(Object answer) throws NdValueException { return as(answer, Number.class).doubleValue(); }

    /** The item the answer names (items compare by text). */
    public String toEnumerationItem(Object answer, String[] items) throws NdValueException
    {
        String s = as(answer, String.class);
        for (String item : items)
            if (item.equals(s))
                return item;
        throw new IllegalArgumentException("answer " + s + " is not one of the items");
    }

    /** The chosen object, which must be of the type and, when choices are given, one of them. */
    public NdObject toObjectValue(Object answer, NdType type, Vector choices) throws NdValueException
    {
        NdObject o = as(answer, NdObject.class);
        if (!o.getNdClass().directlyAssignableTo(type) || (choices != null && !choices.contains(o)))
            throw new IllegalArgumentException("answer " + o.getName() + " is not an allowed " + type.getName());
        return o;
    }
}
