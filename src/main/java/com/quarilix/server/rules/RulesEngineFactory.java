package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.SessionServices;
import com.quarilix.engines.rules.SessionServicesFactory;
import com.quarilix.util.NdObjectReader;
import com.quarilix.util.NdObjectWriter;
import com.quarilix.util.NdSerializationException;

import java.io.IOException;

/**
 * Holds no state, and each createSession call returns a new ServiceQuestionSupport for the given
 * context.
 */
public class RulesEngineFactory implements SessionServicesFactory {

    public RulesEngineFactory() {
    }


    /**
     * Create the session services for a script context.
     *
     * @param scriptContext the script context to be associated with the new session.
     * @return the session specific services for the script context.
     */
    public SessionServices createSession(NdScriptContext scriptContext) {
        return new ServiceQuestionSupport(scriptContext);
    }


    /**
     * The following constructor and methods read and write this object through NdObjectReader / NdObjectWriter.
     */
    public RulesEngineFactory(NdObjectReader reader) {
    // (no members to read)
    }

    /**
     * The serialized form holds only an end marker. readObject and writeObject must stay paired so
     * the reader consumes exactly what was written.
     */
    public void readObject(NdObjectReader reader) throws IOException, NdSerializationException {
        reader.getEnd();
    }

    public void writeObject(NdObjectWriter writer) throws IOException, NdSerializationException {
        writer.putEnd();
    }
}
