/*
 * Compilation exception for a job or process that was terminated. toString formats the stored
 * message key with the project name.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.quarilix.engines.rules.NdCompilationException;

@SuppressWarnings("serial")
public class NdK8sJobTerminationException extends NdCompilationException {
	
	private String projectName = null;
	private String messageKey = null;
	
	public NdK8sJobTerminationException(String projectName, String key){
		
		this.projectName = projectName;
		this.messageKey = key;
	}

	@Override
	public String toString(){
		return NdStrings.formatOne(this.messageKey, this.projectName);
	}
	
}
