package com.ibm.are.plugin;

/** The result of a plugin run: success or failure. */
public class ResultInfo
{
	/** Whether the run was successful. */
	protected boolean successful;

	/**
	 * @param successful true if the operation was successful, otherwise false
	 */
	public ResultInfo(boolean successful)
	{
		this.successful = successful;
	}

	/**
	 * @return true if the operation was successful
	 */
	public boolean isSuccessful()
	{
		return successful;
	}
} // ResultInfo
