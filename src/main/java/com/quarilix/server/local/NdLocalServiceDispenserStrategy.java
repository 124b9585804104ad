package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceDispenserStrategy;
import com.quarilix.server.config.NdServiceConfig;

/**
 * This implementation of NdServiceDispenserStrategy adds and returns agents
 * in steps, based on usage percentages, while keeping the number of agents
 * between a minimum and a maximum. It never waits for a free agent.
 *
 **/

public class NdLocalServiceDispenserStrategy implements NdServiceDispenserStrategy
{

  // -------------------- Public Method Group --------------------


  public NdLocalServiceDispenserStrategy(int p_requestPercent,
                                         int p_requestStep,
                                                      int p_maxAgents,
                                         int p_returnPercent,
                                         int p_returnStep,
            int p_minAgents)
  {
    _requestPercent = p_requestPercent;
    _requestStep = p_requestStep;
    _maxAgents = p_maxAgents;
    _returnPercent = p_returnPercent;
    _returnStep = p_returnStep;
    _minAgents = p_minAgents;
  }


  public NdLocalServiceDispenserStrategy()
  {
    this(defaultRequestPercent, defaultRequestStep, defaultMaxAgents,
         defaultReturnPercent, defaultReturnStep, defaultMinAgents);
  }


  // NdServiceDispenserStrategy interface methods
  @Override
  public int requestingAgent(NdServiceConfig p_config,
                             int p_busyAgents, int p_totalAgents)
  {
    int numCreated = 0;

    // The percentage test uses integer multiplication instead of division. With _requestPercent
    // 100 the right side is 0, so the test holds only when p_busyAgents is 0. With 80, busy 2 of
    // 10 gives 200 <= 200 and holds.
    if (((p_busyAgents * 100) <=
         ((100 - _requestPercent) * p_totalAgents)))
    {
      numCreated = _requestStep;

      // The step is clamped to the maximum. For example, total 9, step 3 and max 10 gives 1; a
      // total already above the maximum gives a negative value, which becomes 0.
      if (p_totalAgents + numCreated > _maxAgents)
      {
        numCreated = _maxAgents - p_totalAgents;
      }
      if (numCreated < 0)
      {
        numCreated = 0;
      }
    }
    return (numCreated);
  }


  @Override
  public int returningAgent(NdServiceConfig p_config,
                            int p_busyAgents, int p_totalAgents)
  {
    int numRemoved = 0;

    // Agents are returned when p_busyAgents*100 exceeds _returnPercent*total. With the default 60,
    // busy 7 of 10 gives 700 > 600.
    if (p_busyAgents*100 > _returnPercent * p_totalAgents)
    {
      numRemoved = _returnStep;
      // The step is clamped to the minimum. For example, total 2, step 1 and min 1 gives 1; total
      // 1 gives 0, and a total below the minimum also ends at 0.
      if (p_totalAgents - numRemoved <  _minAgents)
      {
        numRemoved = p_totalAgents - _minAgents;
      }
      if (numRemoved < 0)
      {
        numRemoved = 0;
      }
    }
    return (numRemoved);
  }


  @Override
  public long requestingWaitForFreeAgent(NdServiceConfig p_config)
  {
    // Zero means the caller does not wait for a free agent.
    long waitTime = 0L;
    //Return 0 to indicate no wait.
    return (waitTime);
  }


  // Defaults that should work in most cases
  private static int defaultRequestPercent = 100;	      // Add agent when all in use
  private static int defaultReturnPercent = 60;		      // Return agent threshold percentage

  private static int defaultRequestStep = 1;		        // Add agents one at a time

  private static int defaultMaxAgents = 10;		          // maximum Agents
  private static int defaultMinAgents = 1;              // minimum Agents


  private static int defaultReturnStep = 1;		        // Return agents gradually


  // Private member variables
  private int _requestPercent;		// Add agent threshold percentage
  private int _requestStep;	// Number of agents to add at a time
  private int _maxAgents;		// maximum Agents
  private int _returnPercent;		// Return agent threshold percentage
  private int _returnStep;		// Return agents gradually
  private int _minAgents;		// minimum Agents
}
