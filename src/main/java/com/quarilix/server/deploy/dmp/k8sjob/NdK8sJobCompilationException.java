/*
 * Compilation exception that keeps a detail string, which toString formats into the localized
 * K8sJobCompilationFailedError message.
 */
package com.quarilix.server.deploy.dmp.k8sjob;

import com.quarilix.engines.rules.NdCompilationException;

public class NdK8sJobCompilationException extends NdCompilationException {
	
	private String detail = null;
	
	public NdK8sJobCompilationException(String detail){
		
		this.detail = detail;
	}

	@Override
	public String toString(){
		return NdStrings.formatOne("K8sJobCompilationFailedError", this.detail);
	}
	
}
