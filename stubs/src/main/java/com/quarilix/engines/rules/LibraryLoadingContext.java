/* Stand-in for the rule engine (not rebuilt here): where outside classes are imported from while a project or compiled agent is loaded. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.java.NdExternalJavaClass;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;

/**
 * Imports Java classes, through a class loading context.
 */
public class LibraryLoadingContext implements NdClassLoadingContextProvider
{
    private final NdClassLoadingContext classLoadingContext;

    /**
     * The scope names the product that loads and the flags the support libraries requested; the stand-in imports
     * only Java classes, the same way for every product and request.
     */
    public LibraryLoadingContext(ScopeDescriptorAdapter scope, NdClassLoadingContext classLoadingContext, SupportLibraryFlags flags)
    {
        this.classLoadingContext = classLoadingContext;
    }

    @Override
    public NdClassLoadingContext getClassLoadingContext() { return classLoadingContext; }

    /** See the constructor: the requested support libraries do not change how the stand-in imports. */
    public void setFlags(SupportLibraryFlags flags) { }

    /** The outside class of a Java type descriptor; other kinds of outside classes cannot be imported by the stand-in. */
    public NdExternalClass importExternalClass(NdExternalTypeDescriptor descriptor) throws NdClassImportException
    {
        if (descriptor instanceof NdExternalJavaType)
            return new NdExternalJavaClass(((NdExternalJavaType) descriptor).getJavaClass());
        throw new NdClassImportException("cannot import " + descriptor + ": only Java classes can be imported", null);
    }
}
