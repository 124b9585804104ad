package com.quarilix.server.config;

import java.io.Serializable;

public class NdConfigOption implements Serializable
{
	private String		m_name;
	private String[]	m_optionValues;

	/**
	 * @return the m_name
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @param name the m_name to set
	 */
	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * @return the m_optionValues element at index
	 */
	public String getOptionValue(int index)
	{
		// This throws if no array has been set or if the index is out of range. The indexed setter
		// likewise cannot grow the array.
		return m_optionValues[index];
	}

	/**
	 * @param value the m_optionValues element to set at index
	 */
	public void setOptionValue(int index, String value)
	{
		m_optionValues[index] = value;
	}

	/**
	 * @return the m_optionValues
	 */
	public String[] getOptionValue()
	{
		// This returns the stored array itself, not a copy.
		return m_optionValues;
	}

	/**
	 * @param optionValues set the m_optionValues array reference
	 */
	public void setOptionValue(String[] optionValues)
	{
		m_optionValues = optionValues;
	}
}
