/*
 * Holds the name and comment of one rule item, copied when the object is built, plus a property
 * map that is created on the first setProperty call.
 */
package com.quarilix.server.deploy.javax.rules.admin;

import com.quarilix.engines.rules.NdNamedItem;

import java.util.HashMap;

import javax.rules.admin.Rule;

public class NdRuleInfo implements Rule
{
	private HashMap properties;
	private String name;
	private String description;

	NdRuleInfo( NdNamedItem newRule )
	{
		name = newRule.getName();
		description = newRule.getComment();
	}

	public synchronized String getDescription()
	{
		return description;
	}

	public synchronized String getName()
	{
		return name;
	}

	public synchronized Object getProperty( Object key )
	{
		// Until setProperty is called, every lookup returns null.
		if ( properties == null )
		{
			return null;
		}
		else
		{
			return properties.get( key );
		}
	}

	public synchronized void setProperty( Object key, Object value )
	{
		if ( properties == null )
		{
			properties = new HashMap();
		}
		properties.put( key, value );
	}
}
