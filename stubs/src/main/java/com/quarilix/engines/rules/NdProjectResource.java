/* Stand-in for the rule engine (not rebuilt here): a rule project: its own text lines, the resources added to it and the context its classes load in. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public abstract class NdProjectResource extends NdResource
{
    private String[] lines = new String[0];
    private final Vector<NdResource> resources = new Vector<>();
    private transient NdClassLoadingContext classLoadingContext;
    private transient Hashtable<String, Object> transientProperties;
    private final Locale locale = Locale.getDefault();

    protected NdProjectResource(NdClassLoadingContext classLoadingContext) { this.classLoadingContext = classLoadingContext; }

    void setLines(String[] lines) { this.lines = lines; }

    /** The project's source: its own lines followed by the text of each rule-base resource added to it. */
    String getText()
    {
        StringBuilder sb = new StringBuilder(String.join("\n", lines));
        for (NdResource r : resources)
            if (r instanceof NdRuleBaseResource)
                sb.append('\n').append(((NdRuleBaseResource) r).getText());
        return sb.toString();
    }

    void addResourceInternal(NdResource resource) { resources.addElement(resource); }

    public NdResource[] getResources() { return resources.toArray(new NdResource[0]); }

    public NdClassLoadingContext getClassLoadingContext() { return classLoadingContext; }

    Locale getLocale() { return locale; }

    /** The class of agent the project asks for; the stand-in's project format names none. */
    public String getRuleAgentClassName() { return null; }

    /**
     * How strongly support library n (COM, CORBA, Orbix, Orbix2000, EJB, Java2, XML) is requested:
     * 0, since a stand-in project imports no outside classes.
     */
    public int getSupportLibraryRequest(int n) { return 0; }

    public Object getTransientProperty(String name) { return transientProperties == null ? null : transientProperties.get(name); }

    public void setTransientProperty(String name, Object value)
    {
        if (transientProperties == null)
            transientProperties = new Hashtable<>();
        transientProperties.put(name, value);
    }

    /** The factory class for generated code: ignored, the stand-in generates no code. */
    public void setCodeGenFactoryClass(String className) { }
}
