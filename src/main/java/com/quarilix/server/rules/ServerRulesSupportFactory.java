package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.WjHUMDH;
import com.quarilix.engines.rules.WjHUNpN;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializationException;

import java.io.IOException;

/**
 * ServerRulesSupport factory class.
 * <p>
 * 
 * The factory is associated to Rule Engines that execute in the context of a
 * specific server implementation (such as BlazeService)
 * 
 * 
 */
public class ServerRulesSupportFactory implements WjHUNpN {
	public ServerRulesSupportFactory() {
	}

	/**
	 * Create a specialized support instance that allows one to query the
	 * execution context of the vocabulary class as it executes in the service
	 * context or to interact with the end-user by means of questions.
	 * 
	 * @see ServerRulesSupport
	 * @see NdServiceQuestion
	 * @see NdServiceQuestionsEvent
	 * 
	 * @return a specialized support instance that allows one access to the
	 *         server running context.
	 */
	public WjHUMDH WjHUNoM(NdScriptContext context) {
		// Each call returns a new support instance bound to the given script context. Nothing is
		// shared between calls.
		return new ServerRulesSupport(context);
	}

	public ServerRulesSupportFactory(NdObjectReader reader) {
	}

	public void readObject(NdObjectReader reader) throws IOException,
			NdSerializationException {
		// The factory has no state, so its serialized form is just an end marker and the reader
		// constructor reads nothing. readObject and writeObject must stay symmetric.
		reader.getEnd();
	}

	public void writeObject(NdObjectWriter writer) throws IOException,
			NdSerializationException {
		writer.putEnd();
	}
}
