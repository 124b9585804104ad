/*
 * Extends the SRL object factory so that an optional initializer functional can replace the
 * constructor as the source of argument types, which in turn fixes how many arguments the factory
 * expects.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.engines.rules.interf.NdSrlObjectFactory;

public class NdSrlArgumentsObjectFactory extends NdSrlObjectFactory {

    private NdSrlFunctional srlInitializerFunctional = null;

    public NdSrlArgumentsObjectFactory() {
    }

    public void setSrlObjectInitializerFunctional(NdSrlFunctional srlInitializer) {
        this.srlInitializerFunctional = srlInitializer;
    }

    public NdSrlFunctional getSrlObjectInitializerFunctional() {
        return srlInitializerFunctional;
    }

    /**
     * The count is the length of whichever type list getArgumentTypes picks.
     */
    public int getNumArguments() {
        String[] argTypes = getArgumentTypes();
        return argTypes.length;
    }

    public String[] getArgumentTypes() {
        String[] srlArgTypes = null;

        // A configured initializer takes precedence; the constructor's argument types are used
        // only while none is set.
        if (srlInitializerFunctional != null) {
            srlArgTypes = srlInitializerFunctional.getSrlArgumentType();
        } else {
            srlArgTypes = getSrlConstructorArgumentType();
        }


        return srlArgTypes;
    }
}
