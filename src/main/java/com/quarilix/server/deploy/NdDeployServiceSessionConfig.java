/*
 * Holds a service session configuration made of twelve `NdEventsEnabler` settings, each exposed as
 * a getter and setter pair. `readResource` fills this object from an `NdDynObjObject` by passing
 * it to the default server config loader. `writeResource` produces an `NdDynObjObject` from it
 * through the default config writer. Both methods turn the loader's and writer's checked
 * reflection and introspection exceptions into an unchecked `NdServerRuntimeException`. The object
 * is `Serializable`, and its fields are plain references with no derived state.
 */
package com.quarilix.server.deploy;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/// Configuration for deploy server service session.
public class NdDeployServiceSessionConfig implements NdConfigItem,
                                                       Serializable{

    /**
     * Returns the stored enabler as is, which is null until a setter or `readResource` supplies
     * one.
     */
    public NdEventsEnabler getServiceQuestionsEventsEnabler()
  {
    return serviceQuestionsEventsEnabler;
  }

  /**
   * The setters do no validation, so null is accepted and restores the initial unset value.
   */
  public void setServiceQuestionsEventsEnabler(NdEventsEnabler enabler)
  {
    serviceQuestionsEventsEnabler = enabler;
  }

  public NdEventsEnabler getServicePrintEventsEnabler()
  {
    return servicePrintEventsEnabler;
  }

  public void setServicePrintEventsEnabler(NdEventsEnabler enabler)
  {
    servicePrintEventsEnabler = enabler;
  }

  public NdEventsEnabler getServiceUserDefinedEventsEnabler()
  {
    return serviceUserDefinedEventsEnabler;
  }

  public void setServiceUserDefinedEventsEnabler(NdEventsEnabler enabler)
  {
    serviceUserDefinedEventsEnabler = enabler;
  }

  /**
   * The session-exception, server-exception and service-exception enablers are three separate
   * fields, and setting one does not affect the others.
   */
  public NdEventsEnabler getServiceSessionExceptionEventsEnabler()
  {
    return serviceSessionExceptionEventsEnabler;
  }

  public void setServiceSessionExceptionEventsEnabler(NdEventsEnabler enabler)
  {
    serviceSessionExceptionEventsEnabler = enabler;
  }

  public NdEventsEnabler getServiceAgentEventsEnabler()
  {
    return serviceAgentEventsEnabler;
  }

  public void setServiceAgentEventsEnabler(NdEventsEnabler enabler)
  {
    serviceAgentEventsEnabler = enabler;
  }

  public NdEventsEnabler getServerExceptionEventsEnabler()
  {
    return serverExceptionEventsEnabler;
  }

  public void setServerExceptionEventsEnabler(NdEventsEnabler enabler)
  {
    serverExceptionEventsEnabler = enabler;
  }

  public NdEventsEnabler getServiceExceptionEventsEnabler()
  {
    return serviceExceptionEventsEnabler;
  }

  public void setServiceExceptionEventsEnabler(NdEventsEnabler enabler)
  {
    serviceExceptionEventsEnabler = enabler;
  }

  /**
   * The error-stream and output-stream enablers are likewise independent of each other.
   */
  public NdEventsEnabler getSystemErrStreamEventsEnabler()
  {
    return systemErrStreamEventsEnabler;
  }

  public void setSystemErrStreamEventsEnabler(NdEventsEnabler enabler)
  {
    systemErrStreamEventsEnabler = enabler;
  }

  public NdEventsEnabler getSystemOutStreamEventsEnabler()
  {
    return systemOutStreamEventsEnabler;
  }

  public void setSystemOutStreamEventsEnabler(NdEventsEnabler enabler)
  {
    systemOutStreamEventsEnabler = enabler;
  }

  /**
   * The service, session and manager enablers are stored separately from the more specific event
   * enablers above, and nothing here combines them.
   */
  public NdEventsEnabler getServiceEventsEnabler()
  {
    return serviceEventsEnabler;
  }

  public void setServiceEventsEnabler(NdEventsEnabler enabler)
  {
    serviceEventsEnabler = enabler;
  }

  public NdEventsEnabler getServiceSessionEventsEnabler()
  {
    return serviceSessionEventsEnabler;
  }

  public void setServiceSessionEventsEnabler(NdEventsEnabler enabler)
  {
    serviceSessionEventsEnabler = enabler;
  }

  public NdEventsEnabler getServiceManagerEventsEnabler()
  {
    return serviceManagerEventsEnabler;
  }

  public void setServiceManagerEventsEnabler(NdEventsEnabler enabler)
  {
    serviceManagerEventsEnabler = enabler;
  }

  /// Populates the session configuration based on the NdDynObjObject.
  /// @param initResource The session configuration as an NdDynObjObject
  public void readResource(NdDynObjObject initResource)
  {
    // Five checked exception types can arise from loading, and each catch wraps its cause the same
    // way, so callers need no throws clause.
    try
    {
      NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, initResource);
    }
    catch (InvocationTargetException ite)
    {
      throw new NdServerRuntimeException(ite);
    }
    catch (IllegalAccessException iae)
    {
      throw new NdServerRuntimeException(iae);
    }
    catch (InstantiationException ie)
    {
      throw new NdServerRuntimeException(ie);
    }
    catch (IntrospectionException ied)
    {
      throw new NdServerRuntimeException(ied);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NdServerRuntimeException(cnfe);
    }
  }

  /// Writes the properties of the configuration object
  @Override
  public NdDynObjObject writeResource()
  {
    // The null start value is never returned, because every catch block below throws rather than
    // falling through.
    NdDynObjObject object = null;
    try
    {
      // The writer receives this whole object, so its output reflects whatever enablers are set at
      // the time of the call.
      object = NdServerConfigWriter.getDefaultServerConfigWriter().
                    writeResource(this);
    }
    catch (InvocationTargetException ite)
    {
      throw new NdServerRuntimeException(ite);
    }
    catch (IllegalAccessException iae)
    {
      throw new NdServerRuntimeException(iae);
    }
    catch (InstantiationException ie)
    {
      throw new NdServerRuntimeException(ie);
    }
    catch (IntrospectionException ied)
    {
      throw new NdServerRuntimeException(ied);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NdServerRuntimeException(cnfe);
    }
    return object;
  }

  /// Returns true: this item is used in every configuration.
  public boolean useInConfig (String vendorParam)
  {
    // `vendorParam` is ignored, so this item is included in every configuration regardless of
    // vendor.
    return true;
  }

    /**
     * All twelve enablers start as null and change only through their setters or through
     * `readResource`.
     */
    private NdEventsEnabler serviceQuestionsEventsEnabler   = null;
    private NdEventsEnabler servicePrintEventsEnabler       = null;
    private NdEventsEnabler serviceUserDefinedEventsEnabler = null;
    private NdEventsEnabler serviceSessionExceptionEventsEnabler = null;
    private NdEventsEnabler serviceAgentEventsEnabler       = null;
    private NdEventsEnabler serverExceptionEventsEnabler    = null;
    private NdEventsEnabler serviceExceptionEventsEnabler   = null;
    private NdEventsEnabler systemErrStreamEventsEnabler    = null;
    private NdEventsEnabler systemOutStreamEventsEnabler    = null;
    private NdEventsEnabler serviceEventsEnabler            = null;
    private NdEventsEnabler serviceSessionEventsEnabler     = null;
    private NdEventsEnabler serviceManagerEventsEnabler     = null;

}
