package com.quarilix.server.deploy.ejb.session;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;

/**
    Abstract root of {@link NdStatelessEjbServer} Enterprise JavaBeans message-driven bean implementations.

    <p> Provides the message-driven bean callback methods, which call the corresponding
    implementation methods.
**/

public abstract class NdStatelessEjbServerMessageDrivenBean extends NdStatelessEjbServerMessageDrivenBeanBase
implements MessageDrivenBean
{
	
	// --- Constructors ---
	
	
	protected NdStatelessEjbServerMessageDrivenBean()
	{
		super();
	}
	
	// --- EJB callback wapper methods ---
	
	public void ejbCreate()  
	{
		// Container callbacks. A RemoteException from the underlying do* method reaches the
		// container as NdWrappedEJBException.
		super.create();
	}
	
	public void setMessageDrivenContext(MessageDrivenContext mdc)
	{
		super.setEJBContext(mdc);
	}
	
	public void ejbRemove()
	{
		super.remove();
	}
	
	
}		// End of class NdStatelessEjbServerMessageDrivenBean
