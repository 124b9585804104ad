/*
 * Creates publishers that expose a management bean. newNdMgmtBeanPublisher reads the publication
 * domain from the bean's publisher server and resolves an assembly name and publisher class name
 * for it. It then temporarily swaps in those settings and the server's class loading context,
 * builds the publisher with the bean as its leading argument, and restores whatever it changed.
 */
package com.quarilix.server.management.config;

import com.quarilix.dynobj.NdAssemblyConfig;
import com.quarilix.server.config.NdFactory;
import com.quarilix.server.management.NdMgmtBean;
import com.quarilix.server.management.NdMgmtBeanPublisher;
import com.quarilix.server.management.NdMgmtBeanPublisherServer;
import com.quarilix.util.NdClassLoadingContext;

public class NdMgmtBeanPublisherFactory extends NdFactory {
    /**
     * Only the package-private constructors can set this, so only code in this package can mark a
     * publisher as default.
     */
    private boolean defaultPublisher;

    public NdMgmtBeanPublisherFactory() {
    }

    public NdMgmtBeanPublisherFactory(String javaName) {
        this(javaName, new Object[0], false);
    }

    NdMgmtBeanPublisherFactory(String javaName, boolean defaultPublisher) {
        this(javaName, new Object[0], defaultPublisher);
    }

    public NdMgmtBeanPublisherFactory(String javaName, Object[] javaMethodArg) {
        this(javaName, javaMethodArg, false);
    }

    NdMgmtBeanPublisherFactory(String javaName, Object[] javaMethodArg, boolean defaultPublisher) {
        super(javaName, javaMethodArg);
        this.defaultPublisher = defaultPublisher;
    }

    private NdMgmtBeanPublisher createPublisher(Object[] arg) {
        Object[] save = this.getJavaMethodArg();
        // Example: with arg [bean] and configured [p], newInstance sees [bean, p], and the finally
        // block restores [p].
        Object[] n = new Object[save.length + arg.length];
        System.arraycopy(arg, 0, n, 0, arg.length);
        System.arraycopy(save, 0, n, arg.length, save.length);
        this.setJavaMethodArg(n);

        NdMgmtBeanPublisher publisher;
        try {
            publisher = (NdMgmtBeanPublisher)this.newInstance();
        } finally {
            this.setJavaMethodArg(save);
        }

        return publisher;
    }

    public NdMgmtBeanPublisher newNdMgmtBeanPublisher(NdMgmtBean mgmtBean) {
        NdMgmtBeanPublisherServer publisherServer = mgmtBean.getPublisherServer();
        String publicationDomain = publisherServer.getPublicationDomain();
        // Both lookups are keyed by the bean's publication domain; when the assembly name is null,
        // the assembly step below is skipped.
        String mgmtAssemblyName = NdMgmtBeanPublisherServerFactory.getMgmtAssemblyNameForPublicationDomain(publicationDomain);
        String javaName = this.getJavaName();
        String publisherClassName = NdMgmtBeanPublisherServerFactory.getPublisherClassNameForPublicationDomain(javaName, publicationDomain);
        NdClassLoadingContext classLoadingContext = this.getClassLoadingContext();
        boolean resetAssemblyConfig = false;
        boolean resetJavaName = false;
        boolean resetClassLoadingContext = false;
        // Temporarily adjust the settings for the publication domain, then restore them.
        try {
            // The server's context is borrowed only when this factory has none, so a context the
            // factory already has is not replaced.
            if (classLoadingContext == null) {
                NdClassLoadingContext serverClassLoadingContext = publisherServer.getClassLoadingContext();
                if (serverClassLoadingContext != null) {
                    resetClassLoadingContext = true;
                    this.setClassLoadingContext(serverClassLoadingContext);
                }
            }

            if (mgmtAssemblyName != null && this.getAssemblyConfig() == null) {
                resetAssemblyConfig = true;
                this.setAssemblyConfig(new NdAssemblyConfig(mgmtAssemblyName, false, ""));
            }

            // The comparison is by reference, so the name is swapped and later restored whenever
            // the lookup returns a different String object.
            if (publisherClassName != javaName) {
                resetJavaName = true;
                this.setJavaName(publisherClassName);
            }

            return this.createPublisher(new Object[]{mgmtBean});
        } finally {
            // Each flag undoes only the change made above, so settings present beforehand are
            // kept, and restoration runs even when createPublisher throws.
            if (resetJavaName) {
                this.setJavaName(javaName);
            }

            if (resetAssemblyConfig) {
                this.setAssemblyConfig(null);
            }

            if (resetClassLoadingContext) {
                this.setClassLoadingContext(classLoadingContext);
            }
        }
    }

    boolean isDefault() {
        return this.defaultPublisher;
    }
}
