package com.ibm.are.plugin;

/**
 * ResultInfo provides only a boolean (success/fail) result. ExtendedResultInfo extends this to include additional
 * information such as an object. It also provides a way to communicate any nested Exceptions which may occur, so they
 * can be handled appropriately by the calling code.
 * 
 * 
 */
public class ExtendedResultInfo extends ResultInfo
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
                                           + "5722-SS1, 5761-SS1 "
                                           + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
                                           + "US Government Users Restricted Rights - Use, duplication "
                                           + "or disclosure restricted by GSA ADP Schedule Contract with "
                                           + "IBM Corp.";

    /** Extra data to be returned to the caller. */
    protected Object extendedInfo;

    /** Exception to report to the owner. */
    protected Throwable exception;

    /**
     * @param successful true if the operation was successful, otherwise false
     */
    public ExtendedResultInfo(boolean successful)
    {
        // Both extendedInfo and exception start as null.
        super(successful);
    }

    /**
     * @return the exception that occurred during operation execution, if there was an exception; otherwise returns null
     */
    public Throwable getException()
    {
        // Returns null when no exception was recorded, so check hasException() before using the
        // result.
        return exception;
    }

    /**
     * Sets the exception, replacing any exception set before.
     * 
     * @param exception the exception to set
     */
    public void setException(Throwable exception)
    {
        // Passing null clears the stored exception, after which hasException() returns false.
        this.exception = exception;
    }

    /**
     * @return whether or not an exception occurred during operation execution
     */
    public boolean hasException()
    {
        return (exception != null);
    }

    /**
     * @return the extendedInfo
     * @category getter for bean
     * @category accessor
     */
    public Object getExtendedInfo()
    {
        // The value is untyped, so the caller must know what was stored and cast it. It is null if
        // nothing was set.
        return extendedInfo;
    }

    /**
     * @param extendedInfo Extra data to be returned to the caller.
     * @category setter for bean
     * @category accessor
     */
    public void setExtendedInfo(Object extendedInfo)
    {
        this.extendedInfo = extendedInfo;
    }
}
