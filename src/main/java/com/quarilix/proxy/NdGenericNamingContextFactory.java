package com.quarilix.proxy;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.naming.Context;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

/**
 * Creates naming contexts of a named {@link NdNamingContext} class, through its constructor taking
 * the environment. The settings go into that environment under the JNDI keys; the encryption
 * cipher factory (for encrypted credentials) under {@link #ENCRYPTION_CIPHER_FACTORY}; the Java
 * method arguments are name/value pairs (even index name, odd index value). With a class loading
 * context, the naming context class is loaded through it.
 */
public class NdGenericNamingContextFactory
{
    public static final String ENCRYPTION_CIPHER_FACTORY = "com.quarilix.proxy.encryptionCipherFactory";

    public NdGenericNamingContextFactory(String namingContextClassName)
    {
        this.namingContextClassName = namingContextClassName;
    }

    public void setProviderURL(String url)
    {
        environment.put(Context.PROVIDER_URL, url);
    }

    public void setInitialContextFactory(String className)
    {
        environment.put(Context.INITIAL_CONTEXT_FACTORY, className);
    }

    public void setSecurityPrincipal(String principal)
    {
        environment.put(Context.SECURITY_PRINCIPAL, principal);
    }

    public void setSecurityCredentials(String credentials)
    {
        environment.put(Context.SECURITY_CREDENTIALS, credentials);
    }

    public void setEncryptionCipherFactory(NdEncryptionCipherFactory cipherFactory)
    {
        environment.put(ENCRYPTION_CIPHER_FACTORY, cipherFactory);
    }

    public void setJavaMethodArg(Object[] nameValuePairs)
    {
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2)
            environment.put(nameValuePairs[i], nameValuePairs[i + 1]);
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    public NdNamingContext newNamingContext() throws NdNamingException
    {
        try {
            Class type = classLoadingContext == null ? Class.forName(namingContextClassName)
                : classLoadingContext.classForName(namingContextClassName);
            return (NdNamingContext) type.getConstructor(Hashtable.class).newInstance(environment);
        }
        catch (InvocationTargetException e) {
            if (e.getCause() instanceof NdNamingException)
                throw (NdNamingException) e.getCause();
            throw new NdNamingException(namingContextClassName, e.getCause());
        }
        catch (ReflectiveOperationException | ClassCastException e) {
            throw new NdNamingException(namingContextClassName, e);
        }
    }

    private final String namingContextClassName;
    private final Hashtable environment = new Hashtable();
    private NdClassLoadingContext classLoadingContext;
}
