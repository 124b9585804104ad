/* Stand-in for the rule engine (not rebuilt here): creates the session services of each script context of an agent. */
package com.quarilix.engines.rules;

import java.io.Serializable;

public interface SessionServicesFactory extends Serializable
{
    SessionServices createSession(NdScriptContext scriptContext);
}
