/*
 * Maps the SessionBean callbacks onto the deployment lifecycle. setSessionContext stores the
 * contexts and builds the JNDI context, ejbCreate initializes the deployment, and ejbRemove shuts
 * it down. The container calls setSessionContext before ejbCreate, which initialization needs,
 * since it looks up settings through both contexts.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.objects.ejb.NdEJBLib;

import java.rmi.RemoteException;

import javax.ejb.EJBContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Base implementation for stateless session beans that act as proxies to a local server deployment.
 */
public abstract class NdStatelessEjbServerBean extends NdStatelessEjbServerBeanBase implements SessionBean {

    protected void setEJBContext(EJBContext context) throws RemoteException {
        super.initContexts(context);
    }

    public void ejbCreate() throws RemoteException {
        create();
    }

    public void setSessionContext(SessionContext context) throws RemoteException {
        super.initContexts(context);
    }

    public void ejbRemove() throws RemoteException {
        remove();
    }

    /**
     * Only unchecked failures are caught. A failed activation removes the server first, then is
     * reported unchecked when EJB 1.1 support is enabled and as a RemoteException otherwise.
     */
    public void ejbActivate() throws RemoteException {
        try {
            activate();
        } catch (RuntimeException e) {
            remove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToActivate"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }

    /**
     * A failed deactivate is handled the same way as a failed activation in ejbActivate.
     */
    public void ejbPassivate() throws RemoteException {
        try {
            deactivate();
        } catch (RuntimeException e) {
            remove();
            Exception x = NdEJBLib.newEJBSystemException(NdStrings.get("FailedToPassivate"), e);
            if (NdEJBLib.isEJB11SupportEnabled()) {
                throw (RuntimeException) x;
            } else {
                throw (RemoteException) x;
            }
        }
    }
}
