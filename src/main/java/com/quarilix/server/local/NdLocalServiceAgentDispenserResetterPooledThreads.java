package com.quarilix.server.local;

import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentResetter;
import com.quarilix.system.NdPooledExecutor;
import com.quarilix.system.NdRuntimeExceptionHandler;

/**
 * An agent resetter that uses a pool of threads to do a reset. For internal use
 * only.
 *
 **/

public class NdLocalServiceAgentDispenserResetterPooledThreads
  implements NdServiceAgentResetter
{
  // -------------------- Public Method Group --------------------


  public NdLocalServiceAgentDispenserResetterPooledThreads(NdServiceAgentDispenser p_dispenser)
  {
    _dispenser = (NdLocalServiceAgentDispenser)p_dispenser;
    // getPooledExecutor can be overridden and is called from the constructor. An override
    // therefore runs before _exceptionHandler is set.
    _executor = getPooledExecutor(p_dispenser);
    _dispenser = (NdLocalServiceAgentDispenser)p_dispenser;
    _exceptionHandler = _dispenser.getRuntimeExceptionHandler();
  }


  // Construct the executor with an unbounded thread limit in the dispenser's
  // thread group. This method can be overridden to change the configuration desired.
  protected NdPooledExecutor getPooledExecutor(NdServiceAgentDispenser p_dispenser)
  {
    NdPooledExecutor executor = new NdPooledExecutor(Integer.MAX_VALUE,
                                                ((NdLocalServiceAgentDispenser)p_dispenser).
                                                  getDispenserThreadGroup());

    // If no threads are available, make the calling thread run the task.
    executor.runWhenBlocked();
    return executor;
  }


  @Override
  public void resetAgent(NdServiceAgent p_agent) 
  {
    try
    {
      // Each reset is its own task. Through runWhenBlocked, the task may run on the calling thread
      // instead of a pooled one.
      _executor.execute(new ResetAgentTask(_dispenser, p_agent, _exceptionHandler));
    }
    catch (InterruptedException e)
    {
      // An interrupt while handing off the task becomes unchecked, and the agent is then neither
      // reset nor returned.
      throw new NdServerRuntimeException(e);
    }
  }


 // -------------------- Private Data Group --------------------


  private NdPooledExecutor _executor;
  private NdLocalServiceAgentDispenser _dispenser;
  private NdRuntimeExceptionHandler _exceptionHandler;


  // -------------------- Private Inner Class Group --------------------


  private static class ResetAgentTask implements Runnable {

    // -------------------- Private Method Group --------------------


    ResetAgentTask(NdLocalServiceAgentDispenser p_dispenser, NdServiceAgent p_agent,
                    NdRuntimeExceptionHandler p_exceptionHandler) {
      // The handler is captured per task as the resetter held it, so each task reports to the same
      // handler.
      _dispenser = p_dispenser;
      _agent = p_agent;
      _exceptionHandler = p_exceptionHandler;
    }


    @Override
    public void run()
    {
      // If one of these tasks executes in the background and encounters a runtime exception,
      // report that exception back to the exception handler, if one is defined. Otherwise
      // rethrow the exception.
      try
      {
        // The order matches the other resetters: end the session, then return the agent to the
        // free pool.
        _agent.terminateAgentSession();
        _dispenser.returnFreeAgent(_agent);

        // References are cleared only after a successful return. If an exception is thrown they
        // stay set, so the task given to the handler still holds the agent and dispenser.
        _dispenser = null;
        _agent = null;
      }
      catch (RuntimeException t)
      {
        if (_exceptionHandler == null)
        {
          throw t;
        }

        // The task itself is passed as the source of the exception.
        _exceptionHandler.handleRuntimeException(t, this);
      }
    }


    // -------------------- Private Data Group --------------------


    private NdLocalServiceAgentDispenser _dispenser;
    private NdServiceAgent _agent;
    private NdRuntimeExceptionHandler _exceptionHandler;
  } // ResetAgentTask

} // NdLocalServiceAgentDispenserResetterPooledThreads


// eof: com.quarilix.server.local.NdLocalServiceAgentDispenserResetterPooledThreads.java
