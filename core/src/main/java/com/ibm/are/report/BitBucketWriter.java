package com.ibm.are.report;

import java.io.Writer;

/**
 * A writer that discards everything written to it.
 */
public class BitBucketWriter extends Writer
{
	/** {@inheritDoc} */
	public void write(char[] cbuf, int off, int len)
	{
	}

	/** {@inheritDoc} */
	public void flush()
	{
	}

	/** {@inheritDoc} */
	public void close()
	{
	}
} // BitBucketWriter
