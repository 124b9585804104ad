package com.quarilix.server.deploy.ejb.session;

import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.deploy.ejb.NdWrappedEJBException;
import com.quarilix.util.NdClassLoadingContext;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * SessionBean version of the EJB service session base class.
 */
public abstract class NdEjbServiceSessionBean extends NdEjbServiceSessionBeanBase
        implements SessionBean {
    /**
     * Construction fails outright when EJB 1.1 support is off, so the container cannot create the
     * bean.
     */
    protected NdEjbServiceSessionBean() {
        // make sure EJB 1.1 support is enabled
        if (!NdEJBLib.isEJB11SupportEnabled()) {
            throw new RuntimeException(NdStrings.get("EJB11SupportRequiredForNdEjbServiceSessionBean"));
        }
    }

    /**
     * Assembles an NdServerDeploymentContext.
     *
     * @return the deployment context.
     */
    @Override
    protected NdServerDeploymentContext createServerDeploymentContext() throws EJBException {
        NdServerDeploymentContext context = null;
        NdClassLoadingContext classLoadingContext = null;

        // Unless a subclass opts in, a null classloading context is passed on.
        if (getUseClassLoadingContext()) {
            classLoadingContext = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
        }

        try {
            // Relies on jndiContext and ejbSessionContext, so setSessionContext must have run
            // first.
            context = NdEjbServerDeploymentUtil.createServerDeploymentContext(jndiContext, ejbSessionContext,
                    getClass().getName(), classLoadingContext);
        } catch (RemoteException e) {
            throw new NdWrappedEJBException(e);
        }

        return context;
    }

    /**
     * Returns the client context id that is packaged with this EJB's deployment.
     * This can be overriden by subclasses if a client context id is dynamically
     * determined at EJB deployment time.
     *
     * @return the client context id or null if none. This default implementation retrieves
     *         the client context id from the deployment descriptor
     *         property <code>ndserviceSession.clientContextId</code>. If this property
     *         is missing, no client context id is specified.
     * @exception EJBException if an error occurs
     */
    @Override
    protected String getDeploymentClientContextId() throws EJBException {
        String ret = null;

        // A missing property (NamingException) leaves null, meaning no client context id.
        try {
            ret = (String) NdEjbServerDeploymentUtil.getEnvPropertyValue(jndiContext,
                    ejbSessionContext, "ndserviceSession.clientContextId");
        } catch (NamingException e) {
            // ret remains null
        } catch (EJBException e) {
            // Already an EJBException, so it is rethrown unchanged rather than wrapped again.
            throw e;
        } catch (RuntimeException e) {
            throw new NdWrappedEJBException(e);
        }

        return ret;
    }

    // SessionBean implementation

    /**
     * Sets the EJB SessionContext.
     *
     * @param ejbContext the EJB session context.
     */
    public void setSessionContext(SessionContext ejbContext) {
        // Stored before the initial context is created, so it is kept even if that step fails.
        this.ejbSessionContext = ejbContext;

        try {
            jndiContext = createInitialContext();
        } catch (NamingException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateInitialContext"), e);
        }
    }

    /**
     * Applies some specific initialisation after the bean
     * instance has been created by the container.
     */
    public void ejbCreate() {
        try {
            // Only an EJBException triggers the removal notice before rethrowing; other runtime
            // exceptions propagate without it.
            create();
        } catch (EJBException e) {
            notifyRemoved();
            throw e;
        }
    }

    /**
     * Applies some specific initialisation after the bean
     * instance has been created by the container.
     * 
     * @param state the session state.
     */
    protected void ejbCreate(
        byte[] state) {
        try {
            create(state);
        } catch (EJBException e) {
            notifyRemoved();
            throw e;
        }
    }

    /**
     * Applies some specific finalisation before the bean instance
     * is discarded by the container.
     */
    public void ejbRemove() {
        // The finally block notifies removal whether or not termination succeeds; if the notice
        // itself fails, its exception replaces the wrapped one.
        try {
            getServiceSessionDeployment().terminateSession();
        } catch (NdServerException e) {
            throw new NdWrappedEJBException(e);
        } catch (RuntimeException e) {
            throw new NdWrappedEJBException(e);
        } finally {
            notifyRemoved();
        }
    }

    /**
     * Applies some specific activation after the bean instance has
     * been activated by the container.
     */
    public void ejbActivate() {
        try {
            // On a runtime failure the bean is treated as removed before the failure is reported
            // as an EJB system exception.
            activate();
        } catch (RuntimeException e) {
            notifyRemoved();
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToActivate"), e);
        }
    }

    /**
     * Applies some specific passivation before the bean instance
     * has been passivated by the container.
     */
    public void ejbPassivate() {
        try {
            deactivate();
        } catch (RuntimeException e) {
            notifyRemoved();
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToPassivate"), e);
        }
    }

    /**
     * Wraps runtime failures of removed() so callers only ever see an EJBException.
     */
    private void notifyRemoved() throws EJBException {
        try {
            removed();
        } catch (RuntimeException e) {
            throw (EJBException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToRemove"), e);
        }
    }
}
