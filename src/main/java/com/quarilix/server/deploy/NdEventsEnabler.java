package com.quarilix.server.deploy;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Configuration item whose properties are copied to and from a dynamic object by the default
 * reflective server config loader and writer.
 */
public class NdEventsEnabler implements NdConfigItem, Serializable {
    /**
     * Determine if Events are enabled. This always returns true.
     * @param userId user id
     * @return <code>true</code> boolean
     */
    synchronized boolean isEnabledFor(String userId) {
        // Every user id is treated as enabled, including null.
        return true;
    }

    public void readResource(NdDynObjObject cfg) {
        // Each checked reflection failure is rethrown wrapped in NdServerRuntimeException, so
        // callers of readResource only ever see unchecked exceptions.
        try {
            // Let the loader support reflectively do it for us...
            NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, cfg);
        } catch (InvocationTargetException e) {
            throw new NdServerRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdServerRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdServerRuntimeException(e);
        } catch (IntrospectionException e) {
            throw new NdServerRuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new NdServerRuntimeException(e);
        }

    }

    public NdDynObjObject writeResource() {
        NdDynObjObject cfg = null;
        // Uses the same wrapping as readResource, so a normal return always carries the writer's
        // result.
        try {
            // Let the write support reflectively do it for us...
            cfg = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
        } catch (InvocationTargetException e) {
            throw new NdServerRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdServerRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdServerRuntimeException(e);
        } catch (IntrospectionException e) {
            throw new NdServerRuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new NdServerRuntimeException(e);
        }

        return cfg;

    }//writeResource

    /**
     * Is this {@code NdEventsEnabler} supported by the server version passed into this method?
     *
     * @param serverVersionInoder the version of server that determines whether configuration item
     *                            {@code NdEventsEnabler} is supported or not supported.
     * @return <code>true</code> always
     */
    public boolean useInConfig(String serverVersionInoder) {
        // Accepted for every server version string, including null.
        return true;
    }//useInConfig
}
