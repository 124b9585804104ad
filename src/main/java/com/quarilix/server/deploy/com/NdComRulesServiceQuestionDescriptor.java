/*
 * Presents a rules question descriptor to COM, forwarding each accessor to the wrapped descriptor
 * and exposing the three meta type names as fixed string getters.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.rules.NdRulesServiceQuestionDescriptor;
import com.ms.com._Guid;

public class NdComRulesServiceQuestionDescriptor extends NdComJavaObject {
	public static final _Guid clsid =
		new _Guid("{012CA831-35C5-47d2-8C9C-4448E42124C3}");

	/**
	 * Cast our superclass's return type, Object, and return
	 * the type of implementation required by our "real" methods
	 */
	private NdRulesServiceQuestionDescriptor getRulesQuestionDescriptor() {
		return (NdRulesServiceQuestionDescriptor) super.getJavaImplementation();
	}
	
	public String getMETA_TYPE_PRIMITIVE() {
		// The meta type names are literal strings defined here, not read from the Java descriptor.
		return "primitive";
	}
	
	public String getMETA_TYPE_CLASS() {
		return "class";
	}
	
	public String getMETA_TYPE_ENUMERATION() {
		return "enumeration";
	}
	
	public String getPrompt() {
		// The prompt and the three names below all pass through ComServerFactory.nullToEmpty
		// before being returned.
		return ComServerFactory.nullToEmpty(getRulesQuestionDescriptor().getPrompt());
	}
	
	public String getRulesServiceObjectName() {
		return ComServerFactory.nullToEmpty(getRulesQuestionDescriptor().getRulesServiceObjectName());
	}
	
	public String getRulesClassName() {
		return ComServerFactory.nullToEmpty(getRulesQuestionDescriptor().getRulesClassName());
	}
	
	public String getRulesPropertyName() {
		return ComServerFactory.nullToEmpty(getRulesQuestionDescriptor().getRulesPropertyName());
	}
	
	public String getExpectedAnswerType() {
		// The answer type and meta type are returned without that conversion, so they come back
		// exactly as the descriptor gives them.
		return getRulesQuestionDescriptor().getExpectedAnswerType();
	}
	
	public String getExpectedAnswerMetaType() {
		return getRulesQuestionDescriptor().getExpectedAnswerMetaType();
	}
	
	public boolean isRulesObjectPropertyQuestion() {
		return getRulesQuestionDescriptor().isRulesObjectPropertyQuestion();
	}
}
