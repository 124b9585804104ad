/* Stand-in for the rule engine (not rebuilt here): marks a script context shared by several users, which they must not close (the stand-in hands out no shared ones). */
package com.quarilix.engines.rules;

public interface SharedScriptContext
{
}
