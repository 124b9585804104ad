package com.quarilix.web;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates a servlet's server component. Its class is named by the servlet init parameter
 * {@link #SERVER_COMPONENT_CLASS}, or else by the context parameter of that name.
 */
public class NdHttpServletSupport
{
    public static final String SERVER_COMPONENT_CLASS = "com.quarilix.web.NdHttpServerComponent";

    public static NdHttpServerComponent createServerComponent(NdHttpServletContext context)
        throws NdHttpServerComponentException
    {
        String className = context.getInitParameter(SERVER_COMPONENT_CLASS);
        if (className == null)
            className = context.getContextParameter(SERVER_COMPONENT_CLASS);
        if (className == null)
            throw new NdHttpServerComponentException("No " + SERVER_COMPONENT_CLASS + " parameter", null);
        try {
            return (NdHttpServerComponent) Class.forName(className.trim())
                .getConstructor(NdHttpServletContext.class).newInstance(context);
        }
        catch (InvocationTargetException e) {
            throw new NdHttpServerComponentException("Cannot create " + className, e.getCause());
        }
        catch (ReflectiveOperationException | ClassCastException e) {
            throw new NdHttpServerComponentException("Cannot create " + className, e);
        }
    }
}
