package com.quarilix.server.deploy.javax.rules.admin;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

import javax.rules.InvalidRuleSessionException;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleExecutionSet;
import javax.rules.admin.RuleExecutionSetCreateException;

/**
 * An implementation of the LocalRuleExecutionSetProvider interface.
 */
public class NdLocalRuleExecutionSetProvider implements LocalRuleExecutionSetProvider {
    
    /**
     * Constructor. 
     */
    public NdLocalRuleExecutionSetProvider(Map prop) {
    }
    /**
     * Creates a new rule execution set using an XML document provided via an InputStream and a properties object.
     * @param in input stream on rule server deployment file
     * @param prop properties for the rule execution set
     * @return RuleExecutionSet
     * @throws RuleExecutionSetCreateException
     * @throws IOException
     */
    public RuleExecutionSet createRuleExecutionSet(InputStream in, Map prop) throws RuleExecutionSetCreateException, IOException {
        RuleExecutionSet res = null;
        try {
            // The default loader parses the deployment document. A parse failure arrives as
            // NdServerException, while an IOException from reading the stream passes to the caller
            // unchanged.
            NdServerConfigLoader loader = NdServerConfigLoader.getDefaultServerConfigLoader();
            NdServerConfig config = loader.load(in);
            res = new NdRuleExecutionSet(config,prop);
        }
        catch (NdServerException ex) {
            // Parse failures and rejected server classes both become one
            // RuleExecutionSetCreateException, with the same message key and the original
            // exception as cause.
            throw new RuleExecutionSetCreateException(NdStrings.getString("RuleExecutionSetFailed"),ex);
        }
        catch (InvalidRuleSessionException ex) {
            throw new RuleExecutionSetCreateException(NdStrings.getString("RuleExecutionSetFailed"),ex);
        }
        return res;
    }
    /**
     * Creates a new rule execution set using an XML document provided via a Reader and a properties object.
     * @param in reader on rule server deployment file
     * @param prop properties for the rule execution set
     * @return RuleExecutionSet
     * @throws RuleExecutionSetCreateException
     * @throws IOException
     */
    public RuleExecutionSet createRuleExecutionSet(Reader in, Map prop) throws RuleExecutionSetCreateException, IOException {
        RuleExecutionSet res = null;
        try {
            NdServerConfigLoader loader = NdServerConfigLoader.getDefaultServerConfigLoader();
            // Same steps as the InputStream overload, but the document is read from a Reader.
            NdServerConfig config = loader.load(in);
            res = new NdRuleExecutionSet(config,prop);
        }
        catch (NdServerException ex) {
            throw new RuleExecutionSetCreateException(NdStrings.getString("RuleExecutionSetFailed"),ex);
        }
        catch (InvalidRuleSessionException ex) {
            throw new RuleExecutionSetCreateException(NdStrings.getString("RuleExecutionSetFailed"),ex);
        }
        return res;
    }
    /**
     * Creates a new rule execution set using a ServerConfig object and a properties object.
     * @param bindObject NdServerConfig object
     * @param prop properties for the rule execution set
     * @return RuleExecutionSet
     * @throws RuleExecutionSetCreateException
     */
    public RuleExecutionSet createRuleExecutionSet(Object bindObject, Map prop) throws RuleExecutionSetCreateException {
        RuleExecutionSet res = null;
        try {
            // bindObject must be an NdServerConfig; any other type throws ClassCastException,
            // which is not wrapped. The config object itself is used, so the constructor may
            // replace its server factory.
            res = new NdRuleExecutionSet((NdServerConfig)bindObject,prop);
        }
        catch (InvalidRuleSessionException ex) {
            throw new RuleExecutionSetCreateException(NdStrings.getString("RuleExecutionSetFailed"),ex);
        }
        return res;
    }
}
