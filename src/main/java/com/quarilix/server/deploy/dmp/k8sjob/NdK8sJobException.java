/*
 * Checked exception that the job provider throws for job failures.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

public class NdK8sJobException extends Exception{

	public NdK8sJobException() {
		super();
	}

	public NdK8sJobException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * For any Exception argument, Java chooses this overload over the Throwable one, so only the
	 * localized message is kept, not the cause.
	 */
	public NdK8sJobException(java.lang.Exception exception) {
		super(exception.getLocalizedMessage());
	}
	
}
