package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.deploy.ejb.NdWrappedEJBException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * <p>
 * Abstract base class for deploying servers as stateless session beans. Failures
 * during activation or passivation remove the bean and are rethrown as wrapped EJB
 * exceptions.
 * </p>
 */
public abstract class NdStatelessEjbServerAppBean
    extends NdStatelessEjbServerEnterpriseBean
    implements SessionBean {

    /**
     * <p>
     * Default constructor.
     * </p>
     */
    protected NdStatelessEjbServerAppBean() {
    
        super();

        //	//end default constructor.
        }
    
    /**
     * <p>
     * Callback when created via create method.
     * </p>
     */
    public void ejbCreate() {
    
        super.create();
        
        }
    
    /**
     * @{inheritDoc}
     */
    public void setSessionContext(final SessionContext context) {
    
        super.setEJBContext(context);
        
        }
    
    /**
     * <p>
     * Callback to signal that the instance has been dereferenced.
     * </p>
     */
    public void ejbRemove() { 
    
        super.remove();
        
        }

    /**
     * @{inheritDoc}
     */
    public void ejbActivate() {
    
        try {
            activate();
            }
        catch (RuntimeException re) {
            // Remove first so no deployment is left running, then rethrow unchecked, since
            // ejbActivate declares no exceptions.
            super.remove();
            
            throw new NdWrappedEJBException(re);
            }
        
        }

    /**
     * @{inheritDoc}
     */
    public void ejbPassivate() {
    
        try {
            deactivate();
            }
        catch (RuntimeException re) {
            // Same as activation: remove the bean, then wrap the failure unchecked.
            super.remove();
            
            throw new NdWrappedEJBException(re);
            }
        
        }

//	//end class NdStatelessEjbServerAppBean.
    }
