/* Stand-in for the Brokat Twister RDO object skeleton (com.brokat.twister.BObjectSkel), the base class of remote data objects. */
package com.brokat.twister;

public abstract class BObjectSkel
{
}
