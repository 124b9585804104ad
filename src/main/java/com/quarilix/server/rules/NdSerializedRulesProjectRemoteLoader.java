package com.quarilix.server.rules;

/**
 * Has one abstract method, so a lambda or method reference can implement it.
 */
public interface NdSerializedRulesProjectRemoteLoader {
    byte[] getSerializedProjectFileContents();
}
