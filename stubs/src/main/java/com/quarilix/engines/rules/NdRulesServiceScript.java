/* Stand-in for the rule engine (not rebuilt here): the script that serves a rules service: the project's types as the service sees them. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

public class NdRulesServiceScript
{
    private final NdRuleAgent agent;

    NdRulesServiceScript(NdRuleAgent agent) { this.agent = agent; }

    public ScriptClass lookupClass(String name, boolean caseSensitive)
    {
        for (NdClass c : agent.getClasses())
            if (caseSensitive ? c.getName().equals(name) : c.getName().equalsIgnoreCase(name))
                return c;
        return null;
    }

    public NdClass[] getClasses() { return agent.getClasses(); }

    /** All classes: the stand-in has no system classes, so the project's. */
    public NdClass[] getAllClasses() { return agent.getClasses(); }

    public NdClass[] getNonSystemClasses() { return agent.getClasses(); }

    /** The named type, or its array type when array is set (the stand-in has no array types: null). */
    public NdType lookupType(String name, boolean array) { return array ? null : agent.lookupType(name); }

    public NdType lookupType(NdExternalTypeDescriptor descriptor) { return agent.lookupType(descriptor); }

    public NdType tryResolveType(String name) { return agent.lookupType(name); }

    /** The Java class of that name, reflected, or null if there is none; a class that exists but cannot be loaded fails. */
    public NdExternalClass findExternalClass(String name) throws NdClassImportException
    {
        try {
            return agent.getExternalClass(name);
        }
        catch (LinkageError e) {
            throw new NdClassImportException("cannot load class " + name, e);
        }
    }

    /** The outside class a Java type descriptor stands for, or null for other descriptors. */
    public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor descriptor) throws NdClassImportException
    {
        try {
            return agent.getExternalClassForImplementation(descriptor);
        }
        catch (LinkageError e) {
            throw new NdClassImportException("cannot load class " + descriptor, e);
        }
    }

    /** Whether the script handles service events: the stand-in's project format has no event handlers. */
    public boolean getHasEventHandlers() { return false; }
}
