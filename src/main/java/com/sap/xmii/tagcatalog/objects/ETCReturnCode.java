package com.sap.xmii.tagcatalog.objects;

/**
 * Represents the return code and the params to be used for formatting
 */
public class ETCReturnCode {
	/** Return Error Code */
	private int returnCode;
	/** Array of objects to resolve error substitution */
	private Object[] arg;

    /**
     * @param returnCode The error code to return
     */
    public ETCReturnCode(int returnCode) {
        super();
        this.returnCode = returnCode;
    }

    /**
     * @param returnCode  The error code to return
     * @param arg Array of objects to resolve error substitution
     */
    public ETCReturnCode(int returnCode, Object[] arg) {
        super();
        this.returnCode = returnCode;
        this.arg = arg;
    }

    /**
     * Returns the return code
     * @return the return code
     */
    public int getReturnCode()
    {
        return returnCode;
    }

    /**
     * @param returnCode the return code to set
     */
    public void setReturnCode(int returnCode)
    {
        this.returnCode = returnCode;
    }

    /**
     * Gets the array of objects for substituting value in the error message
     * @return Array of objects
     */
    public Object[] getArg()
    {
        return arg;
    }

    /**
     * Sets the array of objects for substituting value in error message
     * @param arg array of objects
     */
    public void setArg(Object[] arg)
    {
        this.arg = arg;
    }

}
