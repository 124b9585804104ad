/* Stand-in for the rule engine (not rebuilt here): a class declared in a rule project, with its typed properties. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClass;

import java.util.ArrayList;
import java.util.List;

public class NdClass extends NdType implements ScriptClass
{
    /** Execution-mode keywords of classes: compiled to native code, or interpreted (the stand-in interprets). */
    public static final String KEYWORD_COMPILED = "compiled";
    public static final String KEYWORD_INTERPRETED = "interpreted";

    private final NdRuleAgent agent;
    private final List<NdProperty> properties = new ArrayList<>();

    NdClass(String name, NdRuleAgent agent)
    {
        super(name, new NdAdvisorInternalClassTypeDescriptor(name));
        this.agent = agent;
    }

    /** A class read back with a script context is the agent's own class of that name. */
    private Object readResolve()
    {
        NdClass own = agent == null ? null : agent.lookupClass(getName());
        return own != null ? own : this;
    }

    void addProperty(String name, NdType type) { properties.add(new NdProperty(name, type, this)); }

    public NdProperty[] getProperties() { return properties.toArray(new NdProperty[0]); }

    public int getPropertyCount() { return properties.size(); }

    public NdProperty lookupProperty(String name)
    {
        for (NdProperty p : properties)
            if (p.getName().equals(name))
                return p;
        return null;
    }

    /** The outside (e.g. Java) class this class stands for: none, a project class is defined by the project. */
    public NdExternalClass getExternalClass() { return null; }

    /** Creates an object of this class in the given context, with all properties unset. */
    public NdObject newInstance(NdScriptContext context) { return context.createObject(this, null, null, true); }

    /** The objects of this class in all open script contexts of the agent. */
    public NdObject[] getObjects()
    {
        List<NdObject> all = new ArrayList<>();
        for (NdScriptContext cx : agent.getOpenContexts())
            all.addAll(List.of(cx.getObjectsOf(this)));
        return all.toArray(new NdObject[0]);
    }

    public NdObject[] getObjects(NdScriptContext context) { return context.getObjectsOf(this); }

    /** As getObjects: the stand-in has no subclasses, so direct objects are all objects. */
    public NdObject[] getDirectObjects(NdScriptContext context) { return context.getObjectsOf(this); }

    public NdObject[] getAllObjects(NdScriptContext context) { return context.getObjectsOf(this); }

    public NdObject[] getAllDirectObjects(NdScriptContext context) { return context.getObjectsOf(this); }
}
