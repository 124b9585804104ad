/*
 * Creates NdCredentialsProvider objects from NdFactory's newInstance, with constructors that pass
 * a class name, constructor arguments or another factory on to the superclass.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.server.config.NdFactory;

public class NdRepositoryCredentialsProviderFactory extends NdFactory {
    public NdRepositoryCredentialsProviderFactory() {
    }

    public NdRepositoryCredentialsProviderFactory(String className) {
        super(className);
    }

    public NdRepositoryCredentialsProviderFactory(String className, Object[] constructorArgument) {
        super(className, constructorArgument);
    }

    public NdRepositoryCredentialsProviderFactory(NdRepositoryCredentialsProviderFactory source) {
        super(source);
    }

    public NdCredentialsProvider newRepositoryCredentialsProvider() {
        // Throws ClassCastException if the created object is not an NdCredentialsProvider.
        return (NdCredentialsProvider)this.newInstance();
    }
}
