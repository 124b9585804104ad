/*
 * Holds three agent counts for a dispenser exactly as given. The constructor checks nothing, so
 * readers cannot count on the free and executing counts together staying within numAgents.
 */
package com.quarilix.server.base;

/**
  Represents statistics for a NdServiceAgentDispenser.
  
*/
public class NdServiceAgentDispenserStatistics
    {                   
    private int numAgents, numFreeAgents, numExecutingAgents;

  
	public NdServiceAgentDispenserStatistics(int numAgents, int numFreeAgents, 
				int numExecutingAgents)
		{
		this.numAgents = numAgents;
		this.numFreeAgents = numFreeAgents;
		this.numExecutingAgents = numExecutingAgents;
		}
  
  
	public int getNumAgents()
	  {
		return numAgents;
	  }
	

	public int getNumFreeAgents()
	  {
		return numFreeAgents;
	  }
	

	public int getNumExecutingAgents()
	  {
		return numExecutingAgents;
	  }          

  }
