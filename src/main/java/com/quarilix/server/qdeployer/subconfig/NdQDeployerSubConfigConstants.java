/*
 * Shared string constants: a charset name, the XML comment start and end markers, and a default
 * identifier.
 */
package com.quarilix.server.qdeployer.subconfig;

public interface NdQDeployerSubConfigConstants {

    static final String UTF_ENCODING	=	"UTF8";
	static final String COMMENT_START	=	"<!--";
	static final String COMMENT_END		=	"-->";
	static final String DEFAULT_ID		=	"QDI";
	
} // End of Interface NdQDeployerSubConfigConstants
